// Stand-in for the channel SDK's game event, built with its builder.
package com.netease.yofun.external;

public class GameEventInfo {
    public GameEventType eventType;
    public String roleId, roleName, serverId, serverName, roleType, partyName;
    public long roleLevel, powerNum, gameVipLevel, gameMoney;

    public static class GameEventInfoBuilder {
        private final GameEventInfo info = new GameEventInfo();

        public GameEventInfoBuilder eventType(GameEventType v) { info.eventType = v; return this; }
        public GameEventInfoBuilder roleId(String v) { info.roleId = v; return this; }
        public GameEventInfoBuilder roleName(String v) { info.roleName = v; return this; }
        public GameEventInfoBuilder roleLevel(long v) { info.roleLevel = v; return this; }
        public GameEventInfoBuilder serverId(String v) { info.serverId = v; return this; }
        public GameEventInfoBuilder serverName(String v) { info.serverName = v; return this; }
        public GameEventInfoBuilder roleType(String v) { info.roleType = v; return this; }
        public GameEventInfoBuilder partyName(String v) { info.partyName = v; return this; }
        public GameEventInfoBuilder powerNum(long v) { info.powerNum = v; return this; }
        public GameEventInfoBuilder gameVipLevel(long v) { info.gameVipLevel = v; return this; }
        public GameEventInfoBuilder gameMoney(long v) { info.gameMoney = v; return this; }

        public GameEventInfo build() {
            return info;
        }
    }
}
