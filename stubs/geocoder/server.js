// Stand-in for the reverse-geocoding web service the app calls (GsonUtils.getLocationInfo parses
// its answer). Answers GET /maps/api/geocode/json?latlng=LAT,LNG in the shape of Google's
// geocoding JSON with the country that contains the point, found by a point-in-polygon test on
// the coarse outlines in countries.json. Port 1338, no npm dependencies.
const http = require('http');
const path = require('path');
const fs = require('fs');

const countries = JSON.parse(fs.readFileSync(path.join(__dirname, 'countries.json'), 'utf8'));
const port = 1338;

// Ray casting; polygon points are [lon, lat].
function insidePolygon(lon, lat, polygon) {
  let inside = false;
  for (let i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
    const [xi, yi] = polygon[i];
    const [xj, yj] = polygon[j];
    if ((yi > lat) !== (yj > lat) && lon < ((xj - xi) * (lat - yi)) / (yj - yi) + xi) {
      inside = !inside;
    }
  }
  return inside;
}

function countryAt(lat, lon) {
  return countries.find((c) => c.polygons.some((p) => insidePolygon(lon, lat, p)));
}

function geocode(latlng) {
  const parts = String(latlng || '').split(',').map((s) => s.trim());
  const lat = Number(parts[0]);
  const lon = Number(parts[1]);
  if (parts.length !== 2 || parts[0] === '' || parts[1] === '' || !isFinite(lat) || !isFinite(lon)) {
    return { results: [], status: 'INVALID_REQUEST', error_message: 'Invalid request. Invalid \'latlng\' parameter.' };
  }
  const country = countryAt(lat, lon);
  if (!country) {
    return { results: [], status: 'ZERO_RESULTS' };
  }
  return {
    results: [{
      address_components: [{ long_name: country.name, short_name: country.code, types: ['country', 'political'] }],
      formatted_address: country.name,
      types: ['country', 'political'],
    }],
    status: 'OK',
  };
}

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  if (req.method !== 'GET' || url.pathname !== '/maps/api/geocode/json') {
    res.writeHead(404, { 'Content-Type': 'text/plain' });
    res.end('Not Found');
    return;
  }
  res.writeHead(200, { 'Content-Type': 'application/json; charset=UTF-8' });
  res.end(JSON.stringify(geocode(url.searchParams.get('latlng')), null, 2));
}).listen(port, () => {
  console.log('geocoder running on http://localhost:' + port);
});
