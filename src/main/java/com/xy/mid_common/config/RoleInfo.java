/*
 * Plain holder passed to XYSDKInterface's role hooks, which do nothing in the base class.
 */
package com.xy.mid_common.config;

/**
 * The game role that role events report. Numeric values are decimal strings.
 */
public class RoleInfo {
    public String roleId;
    public String roleName;
    /**
     * For example "12".
     */
    public String level;
    public String serverId;
    public String serverName;
    public String gameMoney;
    public String powerNum;
    public String gameVipLevel;
}
