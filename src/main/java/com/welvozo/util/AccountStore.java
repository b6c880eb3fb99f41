package com.welvozo.util;

/**
 * Another name of RememberedNasStore; its callers use the inherited save(Context, NasDevice).
 */
public class AccountStore extends RememberedNasStore {
}
