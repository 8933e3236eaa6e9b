/*
 * Holds integer ids for directory servers as constants numbered 1 to 9 in declaration order; the
 * class holds no instance state.
 */
package com.solretix.shared.model.action;

public final class DirectoryServerId {

    protected DirectoryServerId() {

    }

    public static final int EMVCO1 = 1;
    public static final int EMVCO2 = 2;
    public static final int AMEX_STAGING = 3;
    public static final int VISA01 = 4;
    public static final int VISA02 = 5;
    public static final int VISA03 = 6;
    public static final int VISA04 = 7;
    public static final int MASTER_CARD = 8;
    public static final int DEFAULT = 9;

    /**
     * Lists all nine ids in ascending order.
     */
    private static final int[] ALL_IDS = {EMVCO1, EMVCO2, AMEX_STAGING, VISA01, VISA02, VISA03, VISA04, MASTER_CARD, DEFAULT};

}
