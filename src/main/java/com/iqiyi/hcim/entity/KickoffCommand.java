package com.iqiyi.hcim.entity;

/**
 * The server ended this session because the account logged in elsewhere.
 */
public class KickoffCommand extends BaseCommand {

    public static final String COMMAND = "kickoff";

    public KickoffCommand(String body) {
        super(COMMAND, body);
    }
}
