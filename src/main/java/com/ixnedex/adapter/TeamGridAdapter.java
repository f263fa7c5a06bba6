package com.ixnedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ixnedex.R;
import com.ixnedex.model.PFTeam;

import java.util.ArrayList;
import java.util.List;

public class TeamGridAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private Context mContext;
    private List<PFTeam> teams = new ArrayList<>();

    public TeamGridAdapter(Context context, List<PFTeam> teams){
        mContext = context;
        this.mInflater = LayoutInflater.from(context);

        // A null list keeps the empty default, so getItem can always compare against its size.
        if(teams != null){
            this.teams = teams;
        }
    }

    @Override
    public int getCount() {
        // The grid always has three cells, whatever the list size; teams past the third are never
        // shown.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end of the team list return null, which getView treats as an empty
        // slot.
        if(position < teams.size()){
            return teams.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup viewGroup) {
        GridTeamItem holder;
        if(contentView == null) {
            contentView = mInflater.inflate(R.layout.cell_team,null);
            holder = new GridTeamItem(contentView);
        } else {
            holder = new GridTeamItem(contentView);
        }

        // A null team leaves the label as the layout has it and only sets the prompt text as the
        // name.
        PFTeam team = (PFTeam) getItem(i);
        if(team != null){
            holder.teamLbl.setVisibility(View.GONE);
            holder.teamName.setText(team.getTeamName());
            holder.teamName.setTextColor(mContext.getResources().getColor(android.R.color.white));
            if(team.getAvatar()!= null){
                Glide.with(mContext).load(team.getAvatar().getUrl()).into(holder.teamAvatar);
            }
        }else{
            holder.teamName.setText(getSubTitle(i));
        }
        // The cell's tag holds the team for that position, or null for an empty slot.
        contentView.setTag(team);
        return contentView;
    }

    private String getSubTitle(int position){
        // Positions 0 and 1 get their own prompts; every other position, which here can only be 2,
        // gets the third.
        return position == 0? "For your squad?" : position == 1 ? "For your family?" : "For your Masjid?";
    }

    public class GridTeamItem {
        public GridTeamItem(View view){
            ButterKnife.bind(this, view);
        }
        @BindView(R.id.team_avatar) public ImageView teamAvatar;
        @BindView(R.id.teamLbl) public TextView teamLbl;
        @BindView(R.id.teamName) public TextView teamName;
    }
}
