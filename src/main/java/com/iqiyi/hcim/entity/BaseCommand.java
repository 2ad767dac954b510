package com.iqiyi.hcim.entity;

/**
 * A command between clients and the server, named by its command and carrying a body.
 */
public class BaseCommand extends BaseMessage {

    private final String command;

    public BaseCommand(String command, String body) {
        super(body);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
