/*
 * Orders standings best first: points descending, then won minus drawn descending, then won
 * descending, then team name ascending.
 */
package com.renvato.liga1.standings;

import com.renvato.liga1.model.TeamStanding;

import java.util.Comparator;

class MatchComparator implements Comparator {
    public int compareStandings(TeamStanding s1, TeamStanding s2) {
        if (s1.points < s2.points) {
            return 1;
        } else if (s1.points > s2.points) {
            return -1;
        } else{
            // For example, two sides on 10 points with 3W1D and 2W4D give 2 and -2, so the first
            // ranks higher.
            if(s1.won-s1.drawn < s2.won-s2.drawn) {
                return 1;
            } else if (s1.won-s1.drawn > s2.won-s2.drawn) {
                return -1;
            } else {
                if(s1.won < s2.won) {
                    return 1;
                } else if (s1.won > s2.won) {
                    return -1;
                } else {
                    return s1.team.getName().compareTo(s2.team.getName());
                }
            }
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Casts, so arguments that are not TeamStanding throw ClassCastException.
        return compareStandings((TeamStanding)o1, (TeamStanding)o2);
    }
}
