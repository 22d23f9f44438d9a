package com.torberel.news360app.controller.soccer.details.matches;

import com.torberel.news360app.controller.cellfactory.headline.SoccerScheduleDataBuilder;
import com.torberel.news360app.model.entity.soccer.SoccerDivision;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerStage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Splits matches into match days, keeping their order (fixtures soonest first, results latest
 * first), and each day into league groups. A day whose matches all belong to one league is
 * headed by that league's name; a mixed day has no stage name and relies on league headers.
 */
public class SoccerMatchesDataBuilder {

    private Calendar calendar = Calendar.getInstance();

    public List<DateGroup> build(List<SoccerMatch> matches) {
        List<DateGroup> result = new ArrayList<>();
        List<SoccerMatch> dayMatches = new ArrayList<>();
        Date day = null;
        for (SoccerMatch match : matches) {
            Date matchDay = startOfDay(match.getStartDate());
            if (day != null && !day.equals(matchDay)) {
                result.add(createDateGroup(day, dayMatches));
                dayMatches = new ArrayList<>();
            }
            day = matchDay;
            dayMatches.add(match);
        }
        if (day != null) {
            result.add(createDateGroup(day, dayMatches));
        }
        return result;
    }

    private DateGroup createDateGroup(Date day, List<SoccerMatch> dayMatches) {
        DateGroup group = new DateGroup();
        group.date = day;
        group.groups = new SoccerScheduleDataBuilder().build(dayMatches, dayMatches.size());
        SoccerLeague league = group.groups.size() == 1 ? group.groups.get(0).league : null;
        group.stage = new SoccerStage(league != null ? league.getName() : null, new ArrayList<SoccerDivision>());
        return group;
    }

    private Date startOfDay(Date date) {
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static class DateGroup {
        public Date date;
        public SoccerStage stage;
        public List<SoccerScheduleDataBuilder.Group> groups;
    }
}
