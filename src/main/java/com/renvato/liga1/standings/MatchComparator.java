package com.renvato.liga1.standings;

import com.renvato.liga1.model.TeamStanding;

import java.util.Comparator;

/**
 * Orders standings by points descending, then won minus drawn descending, then wins descending,
 * and finally team name ascending. Non-TeamStanding arguments throw ClassCastException.
 */
class MatchComparator implements Comparator {
    public int compareMatches(TeamStanding j1, TeamStanding j2) {
        if (j1.points < j2.points) {
            return 1;
        } else if (j1.points > j2.points) {
            return -1;
        } else{
            if(j1.won-j1.drawn < j2.won-j2.drawn) {
                return 1;
            } else if (j1.won-j1.drawn > j2.won-j2.drawn) {
                return -1;
            } else {
                if(j1.won < j2.won) {
                    return 1;
                } else if (j1.won > j2.won) {
                    return -1;
                } else {
                    // Names decide last, so standings equal on all numbers keep a stable
                    // alphabetical order.
                    return j1.team.getName().compareTo(j2.team.getName());
                }
            }
        }
    }

    @Override
    public int compare(Object o, Object t1) {
        return compareMatches((TeamStanding)o, (TeamStanding)t1);
    }
}
