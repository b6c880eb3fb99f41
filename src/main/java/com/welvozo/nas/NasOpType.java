/*
 * Operations a NasOpTask can run; both of its switch statements have a case for each.
 */
package com.welvozo.nas;

public enum NasOpType {
    RENAME,
    MOVE,
    COPY,
    DELETE,
    CREATE,
    STATUS,
    CHECK
}
