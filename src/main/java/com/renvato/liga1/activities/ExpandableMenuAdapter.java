/*
 * Feeds an expandable drawer menu whose groups are the given titles and whose children come from
 * the map under each title. Group 0 shows League rows with a fixed icon, and group 1 shows Team
 * rows with a logo loaded through the activity's image loader. The team group can be filtered by
 * name: the constructor keeps a reference to group 1's list and a full copy of it, and
 * filterChildren refills that same list in place before it notifies the view. Group headers take
 * their icon from Liga1MainActivity.drawerGroupIcons and show an expand or collapse indicator only
 * when the group has children.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.model.League;
import com.renvato.liga1.model.Team;

import free.football.country.league.india.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableMenuAdapter  extends BaseExpandableListAdapter{

	private BaseActivity activity;
	private List<String> groupTitles;
	private HashMap<String, List<Object>> childrenMap;
	private LayoutInflater inflater;
	
	/**
	 * filteredItems is the very list stored in childrenMap under group 1's title, so changing it
	 * changes what the menu shows; allItems is the unfiltered copy taken at construction.
	 */
	private List<Object> filteredItems;
	private List<Object> allItems;
	
	public ExpandableMenuAdapter(Activity act, List<String> groupTitles,
			 HashMap<String, List<Object>> childrenMap) {
		
		this.activity = (BaseActivity) act;
		this.groupTitles = groupTitles;
		this.childrenMap = childrenMap;
		
		
		if(childrenMap != null && groupTitles != null) {
			// Index 1 is read directly, so groupTitles needs at least two entries whenever the map
			// is non-null.
			this.filteredItems = childrenMap.get(groupTitles.get(1));
			
			if(filteredItems != null) {
				allItems = new ArrayList<Object>();
				allItems.addAll(filteredItems);
			}
			
		}
		
		if(act != null) {
			inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
		}
	}
	
	
	/**
	 * Case-insensitive substring match on team names; for example, the query "FC" becomes "fc" and
	 * keeps a team named "Alpha FC". An empty query restores every team. The query must not be
	 * null, because toLowerCase is called on it.
	 */
	public void filterChildren(String query) {
		
		// No-op when group 1 had no list at construction.
		if(filteredItems == null || allItems == null) {
			return;
		}
		
		query = query.toLowerCase();
		
		filteredItems.clear();
		
		if (query.isEmpty()) {
			filteredItems.addAll(allItems);
		} else {
			 List<Object> filtered = new ArrayList<Object>();
			 
			 for (Object item : allItems) {
				 
				 // Every item in group 1 must be a Team, or this cast throws ClassCastException.
				 Team team = (Team)item;
				 if (team.getName().toLowerCase().contains(query)) {
					 filteredItems.add(team);
				 }
			    
			 }
			
		}
		
		// Puts the same list back under group 1's title, so the map entry points at the filtered
		// contents before the view is refreshed.
		childrenMap.put(groupTitles.get(1), filteredItems);
		
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.childrenMap.get(this.groupTitles.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	private static int TYPE_SIMPLE = 0;
	private static int TYPE_TEAM = 1;
	private static int TYPE_NONE = -1;
	
	/**
	 * Type depends only on the group: 0 for group 0, 1 for group 1, and -1 for other groups or
	 * when the group is empty.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		
		if(groupPosition == 0) {
			if(getChildrenCount(0) > 0) {
				return TYPE_SIMPLE;
			}
		} else if(groupPosition == 1) {
			if(getChildrenCount(1) > 0) {
				return TYPE_TEAM;
			}
		}

		return TYPE_NONE;

	}

	@Override
	public int getChildTypeCount () {
		return 3;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		Object child = getChild(groupPosition, childPosition);

        if (inflater == null) {
        	inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
        
        int type = getChildType(groupPosition, childPosition);
        
        
        ViewHolder holder = null;

        // A new row caches its label and icon views in a ViewHolder tag, so a recycled row skips
        // the findViewById lookups.
        if (convertView == null) {

        	convertView = inflater.inflate(R.layout.list_item,
                    parent, false);
        	holder = new ViewHolder();
        	holder.label  = (TextView) convertView.findViewById(R.id.lblListItem);
        	holder.icon = (NetworkImageView) convertView.findViewById(R.id.listChildIcon);
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
 
        // Any exception while binding is swallowed, and the row is returned as it stands.
        try {
        	 if(type == TYPE_SIMPLE) {
         		 if(child instanceof League) {
         			 holder.label.setText(((League) child).getName());
         			 holder.icon.setImageResource(R.drawable.ic_action_achievement);
                 }
         	 } else if(type == TYPE_TEAM) {
         		 if(child instanceof Team) {
     				 holder.label.setText(((Team)child).getName());
     				holder.icon.setImageUrl(((Team) child).getLogoMedium(), activity.getImageLoader());
     			 }
         	 } else {
         		// For rows of no known type, only the icon is cleared.
         		holder.icon.setImageDrawable(null);
         	 }
        } catch(Exception  e) {        	
        }
        
        return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Returns 0 when the titles, the map or the group's entry is missing, so empty or unset
		// data shows no children.
		if(groupTitles == null) {
			return 0;
		}
		
		String group = groupTitles.get(groupPosition);
		
		if(childrenMap == null) {
			return 0;
		}
		
		if(childrenMap.get(group)== null) {
			return 0;
		}
		
		return this.childrenMap.get(group).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		if(groupTitles == null) {
			return null;
		}
		return this.groupTitles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if(groupTitles == null){
			return 0;
					}
		return this.groupTitles.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {

		 	String headerTitle = (String) getGroup(groupPosition);
			if (convertView == null) {
				 LayoutInflater infalInflater = (LayoutInflater) activity
	                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 convertView = infalInflater.inflate(R.layout.list_group, null);
			}

			ImageView groupIndicator = (ImageView) convertView
					.findViewById(R.id.listIndicator);
			
			ImageView groupIcon = (ImageView) convertView
					.findViewById(R.id.listIcon);

			// The icon resource is looked up by the header title, so the title text must match a
			// key in drawerGroupIcons.
			groupIcon.setImageResource(Liga1MainActivity.drawerGroupIcons.get(headerTitle));
		
			// INVISIBLE rather than GONE keeps the indicator's space, so headers stay aligned
			// whether or not they have children.
			if (getChildrenCount(groupPosition) == 0) {
				groupIndicator.setVisibility(View.INVISIBLE);
			} else {
				groupIndicator.setVisibility(View.VISIBLE);
				groupIndicator
						.setImageResource(isExpanded ? R.drawable.ic_action_collapse : R.drawable.ic_action_expand);
			}

			TextView lblListHeader = (TextView) convertView
					.findViewById(R.id.lblListHeader);
			lblListHeader.setText(headerTitle);

			return convertView;

	}

	@Override
	public boolean hasStableIds() {
		// Child IDs are plain positions, and filtering moves teams between positions, so the IDs
		// are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	static class ViewHolder {
	    TextView label;
	    NetworkImageView icon;
	}

	
}
