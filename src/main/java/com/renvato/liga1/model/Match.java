/*
 * Turns one fixture object from the season JSON into a Match. It holds ids, score and status,
 * strings for the live minute, TV, video and odds, and a kick-off time parsed in the device's time
 * zone. It also looks up its Round in the League and reads its GoalEvents. Teams are set
 * afterwards through the setters. Matches sort by round index and then by kick-off, and they can
 * turn their kick-off into text relative to today. They move between screens as Parcelables or are
 * copied by clone.
 */
package com.renvato.liga1.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import free.football.country.league.india.R;

/**
 * One fixture. Status 0 is not started, 1 live, 2 finished and 3 postponed. Goals are -1 while the
 * JSON has none. The parcelled form carries everything but the round info.
 */
public class Match implements Parcelable, Serializable, Comparable
{
    private int id;
    private int roundId;
    /**
     * These are public as well as behind getters, so other code can change them without a setter.
     */
    public int homeTeamId;
    public int awayTeamId;
    private int homeGoals;
    private int awayGoals;
    /**
     * One of 0 to 3; a missing status reads as 0, not started.
     */
    private int matchStatus;
    /**
     * Kick-off in milliseconds since the epoch, or 0 when the date failed to parse. compareTo and
     * getRelativeDateText both rely on that 0.
     */
    private long timestamp;
    private String displayDate;
    private String liveMinute;
    private String tvPost;
    private String videoUrl;
    private String homeOdd;
    private String drawOdd;
    private String awayOdd;
    /**
     * Shared with the League's list of rounds, not copied. It is null when no round matched, and
     * also after unparcelling.
     */
    private Round roundInfo;
    private Team homeTeam;
    private Team awayTeam;
    /**
     * Never null after the JSON constructor, though it may be empty.
     */
    private ArrayList<GoalEvent> scorers;

    /**
     * Used only by clone, which fills the fields itself.
     */
    private Match()
    {
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    private Match(Parcel in)
    {
        // roundInfo is not read here, so an unparcelled match sorts as round index 0 until
        // setRoundInfo is called.
        id = in.readInt();
        roundId = in.readInt();
        homeTeamId = in.readInt();
        awayTeamId = in.readInt();
        homeGoals = in.readInt();
        awayGoals = in.readInt();
        matchStatus = in.readInt();
        timestamp = in.readLong();
        displayDate = in.readString();
        liveMinute = in.readString();
        tvPost = in.readString();
        videoUrl = in.readString();
        homeOdd = in.readString();
        drawOdd = in.readString();
        awayOdd = in.readString();
        homeTeam = in.readParcelable(Team.class.getClassLoader());
        awayTeam = in.readParcelable(Team.class.getClassLoader());
        // Rebuilds each goal through GoalEvent.CREATOR, together with its linked player and team.
        scorers = in.createTypedArrayList(GoalEvent.CREATOR);
    }

    /**
     * The kick-off "date" is local time in the form 2026-12-13 18:00; a missing or malformed date
     * leaves the timestamp at 0 and the display date empty. Round info is taken from the league's
     * rounds, which are parsed before the matches; teams are linked later by StandingsManager.
     */
    public Match(JSONObject json, League league)
    {
        id = json.optInt("id");
        roundId = json.optInt("id_round");
        homeTeamId = json.optInt("id_home_team");
        awayTeamId = json.optInt("id_away_team");
        // -1 stands for no score yet, which a default of 0 could not tell apart from a real nil.
        homeGoals = json.optInt("home_goals", -1);
        awayGoals = json.optInt("away_goals", -1);
        matchStatus = json.optInt("status");
        // optString gives "" when a key is missing, so strings read from JSON are never null.
        liveMinute = json.optString("live_minute");
        tvPost = json.optString("tv");
        videoUrl = json.optString("video");
        homeOdd = json.optString("odd_1");
        drawOdd = json.optString("odd_x");
        awayOdd = json.optString("odd_2");
        // Set before the try, so a parse failure leaves it empty rather than null.
        displayDate = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Strict parsing rejects values like 24:90 instead of rolling them into the next day.
        sdf.setLenient(false);

        try
        {
            // A missing "date" yields "" from optString, which fails the parse like any malformed
            // value.
            Date kickOff = sdf.parse(json.optString("date"));
            // Parsed in the device's default time zone, so the same server time maps to different
            // instants on phones set to different zones.
            timestamp = kickOff.getTime();
            // Reformats the parsed Date in the same zone, so the text shows the same local day and
            // time as the timestamp.
            displayDate = new SimpleDateFormat("dd.MM HH:mm").format(kickOff);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        // A linear search over every round. If two rounds share the id, the later one wins; if
        // none matches, roundInfo stays null.
        if (league != null && league.getRounds() != null)
        {
            for (Round round : league.getRounds())
            {
                if (round.getId() == roundId)
                    roundInfo = round;
            }
        }

        // A match without the key gets an empty list, so callers can loop over it.
        scorers = new ArrayList<GoalEvent>();
        JSONArray scorersJson = json.optJSONArray("scorers");

        if (scorersJson != null)
        {
            try
            {
                // A JSONException on any entry ends the loop, keeping the goals read before it.
                for (int k = 0; k < scorersJson.length(); k++)
                {
                    scorers.add(new GoalEvent(scorersJson.getJSONObject(k)));
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public int getRoundId()
    {
        return roundId;
    }

    public int getHomeTeamId()
    {
        return homeTeamId;
    }

    public int getAwayTeamId()
    {
        return awayTeamId;
    }

    public int getHomeGoals()
    {
        return homeGoals;
    }

    public int getAwayGoals()
    {
        return awayGoals;
    }

    public int getMatchStatus()
    {
        return matchStatus;
    }

    /**
     * Kick-off in milliseconds, 0 when unknown.
     */
    public long getTimestamp()
    {
        return timestamp;
    }

    public String getLiveMinute()
    {
        return liveMinute;
    }

    public String getTvPost()
    {
        return tvPost;
    }

    /**
     * Kick-off as day, month and time, e.g. "13.12 18:00"; empty when unknown.
     */
    public String getDisplayDate()
    {
        return displayDate;
    }

    /**
     * Kick-off relative to today, e.g. "Today 18:00", "Tomorrow 20:30" or "Yesterday 18:00", else
     * the weekday and date, e.g. "Sat 12.03 18:00", with the year added outside the current one.
     */
    public String getRelativeDateText(Context context)
    {
        // An unparsed kick-off falls back to the display date, which is then empty.
        if (timestamp == 0)
            return displayDate;

        Calendar kickOff = Calendar.getInstance();
        kickOff.setTimeInMillis(timestamp);
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(kickOff.getTime());

        // day starts as now and is moved one day at a time. Only its date fields matter, because
        // isSameDay ignores the time.
        Calendar day = Calendar.getInstance();
        if (isSameDay(kickOff, day))
            return context.getString(R.string.match_date_today) + " " + time;

        day.add(Calendar.DAY_OF_YEAR, 1);
        if (isSameDay(kickOff, day))
            return context.getString(R.string.match_date_tomorrow) + " " + time;

        // Moving -2 days from tomorrow lands on yesterday.
        day.add(Calendar.DAY_OF_YEAR, -2);
        if (isSameDay(kickOff, day))
            return context.getString(R.string.match_date_yesterday) + " " + time;

        // The comparison is against day, which by this point is yesterday. A kick-off in a year
        // other than yesterday's gets the dd.MM.yyyy form.
        String pattern = (kickOff.get(Calendar.YEAR) == day.get(Calendar.YEAR)) ? "EEE dd.MM HH:mm" : "EEE dd.MM.yyyy HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(kickOff.getTime());
    }

    private static boolean isSameDay(Calendar first, Calendar second)
    {
        // Both calendars use the default time zone, so these are the device's local days.
        // Comparing the year too keeps the same day number in two different years apart.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public String getHomeOdd()
    {
        return homeOdd;
    }

    public String getDrawOdd()
    {
        return drawOdd;
    }

    public String getAwayOdd()
    {
        return awayOdd;
    }

    public Round getRoundInfo()
    {
        return roundInfo;
    }

    public void setRoundInfo(Round roundInfo)
    {
        this.roundInfo = roundInfo;
    }

    public Team getHomeTeam()
    {
        return homeTeam;
    }

    public void setHomeTeam(Team homeTeam)
    {
        this.homeTeam = homeTeam;
    }

    public Team getAwayTeam()
    {
        return awayTeam;
    }

    public void setAwayTeam(Team awayTeam)
    {
        this.awayTeam = awayTeam;
    }

    public List<GoalEvent> getScorers()
    {
        return scorers;
    }

    /**
     * Ascending by round index, then by kick-off. A match without round info counts as index 0.
     */
    @Override
    public int compareTo(Object object)
    {
        Match match = (Match) object;
        int index = (roundInfo != null) ? roundInfo.getIndex() : 0;
        int otherIndex = (match.getRoundInfo() != null) ? match.getRoundInfo().getIndex() : 0;

        // Example: round index 2 against 5 returns -1 without looking at kick-off.
        if (index != otherIndex)
            return (index < otherIndex) ? -1 : +1;

        // Within a round, the earlier kick-off comes first. Unknown kick-offs (0) come before all
        // known ones.
        if (timestamp != match.getTimestamp())
            return (timestamp < match.getTimestamp()) ? -1 : +1;

        // Same round and same kick-off compare as equal, so a stable sort keeps their input order.
        return 0;
    }

    /** This method creates a deep clone of the current Match.
    @return a copy of the current Match.*/
    protected Object clone()
    {
        // Teams and round info are not copied; indexMatchesByRound links them again.
        Match match = new Match();
        match.id = id;
        match.roundId = roundId;
        match.homeTeamId = homeTeamId;
        match.awayTeamId = awayTeamId;
        match.homeGoals = homeGoals;
        match.awayGoals = awayGoals;
        match.matchStatus = matchStatus;
        match.timestamp = timestamp;
        match.displayDate = displayDate;
        match.liveMinute = liveMinute;
        match.tvPost = tvPost;
        match.videoUrl = videoUrl;
        match.homeOdd = homeOdd;
        match.drawOdd = drawOdd;
        match.awayOdd = awayOdd;

        // Each goal is copied with GoalEvent.clone, so the copy's list and its goals are separate
        // from this match's.
        if (scorers != null)
        {
            match.scorers = new ArrayList<GoalEvent>();
            for (GoalEvent goal : scorers)
            {
                match.scorers.add((GoalEvent) goal.clone());
            }
        }

        return match;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Written in the same order the Parcel constructor reads. roundInfo is left out, so it is
        // null after unparcelling.
        parcel.writeInt(id);
        parcel.writeInt(roundId);
        parcel.writeInt(homeTeamId);
        parcel.writeInt(awayTeamId);
        parcel.writeInt(homeGoals);
        parcel.writeInt(awayGoals);
        parcel.writeInt(matchStatus);
        parcel.writeLong(timestamp);
        parcel.writeString(displayDate);
        parcel.writeString(liveMinute);
        parcel.writeString(tvPost);
        parcel.writeString(videoUrl);
        parcel.writeString(homeOdd);
        parcel.writeString(drawOdd);
        parcel.writeString(awayOdd);
        parcel.writeParcelable(homeTeam, flags);
        parcel.writeParcelable(awayTeam, flags);
        // Paired with createTypedArrayList in the Parcel constructor.
        parcel.writeTypedList(scorers);
    }

    public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>()
    {
        @Override
        public Match createFromParcel(Parcel in)
        {
            return new Match(in);
        }

        @Override
        public Match[] newArray(int size)
        {
            return new Match[size];
        }
    };
}
