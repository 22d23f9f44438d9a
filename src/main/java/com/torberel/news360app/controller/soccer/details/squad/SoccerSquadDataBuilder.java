package com.torberel.news360app.controller.soccer.details.squad;

import com.torberel.news360app.model.entity.soccer.SoccerPlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups a squad by playing position, positions in the order they first appear and players in the
 * order given. Players without a position form one group with an empty title.
 */
public class SoccerSquadDataBuilder {

    public List<Group> build(List<SoccerPlayer> players) {
        Map<String, Group> groups = new LinkedHashMap<>();
        if (players != null) {
            for (SoccerPlayer player : players) {
                String position = player.getPosition() != null ? player.getPosition() : "";
                Group group = groups.get(position);
                if (group == null) {
                    group = new Group(position);
                    groups.put(position, group);
                }
                group.players.add(player);
            }
        }
        return new ArrayList<>(groups.values());
    }

    public static class Group {
        public String position;
        public List<SoccerPlayer> players = new ArrayList<>();

        Group(String position) {
            this.position = position;
        }
    }
}
