package com.iqiyi.hcim.constants;

/**
 * The businesses the IM service serves; domain() is the service name a business logs in to.
 */
public enum Business {
    PAOPAO("paopao"),
    HOTCHAT("hotchat");

    private final String domain;

    Business(String domain) {
        this.domain = domain;
    }

    public String domain() {
        return domain;
    }

    /**
     * The business with this name or domain, ignoring case; null when there is none.
     */
    public static Business nameOf(String name) {
        for (Business business : values()) {
            if (business.name().equalsIgnoreCase(name) || business.domain.equalsIgnoreCase(name)) {
                return business;
            }
        }
        return null;
    }
}
