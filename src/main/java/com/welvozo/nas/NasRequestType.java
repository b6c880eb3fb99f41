/*
 * Request kinds that FileActionManager starts and NasRequestTask switches on, with one case each.
 */
package com.welvozo.nas;

public enum NasRequestType {
    RENAME,
    MOVE,
    COPY,
    DELETE,
    CREATE,
    STATUS,
    CHECK
}
