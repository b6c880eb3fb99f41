/*
 * Builds a table from each DeviceService.PairingType ordinal to a case number: 1 for FIRST_SCREEN,
 * 2 for PIN_CODE and 3 for NONE. Each assignment sits in its own try block. If a constant is
 * absent from the library at run time, only its slot stays 0, and class initialisation still
 * succeeds.
 */
package com.welvozo.util;

import com.connectsdk.service.DeviceService;

/**
 * Ordinal map used by switches over DeviceService.PairingType.
 */
class PairingTypeSwitchMap {
    static final int[] $SwitchMap$com$connectsdk$service$DeviceService$PairingType;

    static
    {
        // The array is sized to the enum's constant count, so any constant not assigned below
        // keeps 0.
        $SwitchMap$com$connectsdk$service$DeviceService$PairingType = new int[DeviceService.PairingType.values().length];
        try {
            $SwitchMap$com$connectsdk$service$DeviceService$PairingType[DeviceService.PairingType.FIRST_SCREEN.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {
            ;
        }
        try {
            $SwitchMap$com$connectsdk$service$DeviceService$PairingType[DeviceService.PairingType.PIN_CODE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {
            ;
        }
        try {
            $SwitchMap$com$connectsdk$service$DeviceService$PairingType[DeviceService.PairingType.NONE.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {
            ;
        }
    }
}
