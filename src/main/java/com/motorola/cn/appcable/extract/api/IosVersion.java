/*
 * Lists the iOS major versions the code tells apart, each tagged with a number used for ordering
 * comparisons; IOS_BELOW_14 carries 13, so it is below every other constant.
 */
package com.motorola.cn.appcable.extract.api;

public enum IosVersion {
    IOS_BELOW_14(13),
    IOS_14(14),
    IOS_15(15),
    IOS_16(16),
    IOS_17(17),
    IOS_18(18),
    IOS_19(19),
    IOS_20(20),
    IOS_21(21),
    IOS_22(22),
    IOS_26(26),
    ;

    private final int version;

    IosVersion(int version) {
        this.version = version;
    }

    /**
     * Any number without a case, such as 0, 13, 23 or 25, maps to IOS_BELOW_14, so those majors
     * compare as below 14.
     */
    public static IosVersion valueOf(int version) {
        switch (version) {
            case 14: {
                return IOS_14;
            }
            case 15: {
                return IOS_15;
            }
            case 16: {
                return IOS_16;
            }
            case 17: {
                return IOS_17;
            }
            case 18: {
                return IOS_18;
            }
            case 19: {
                return IOS_19;
            }
            case 20: {
                return IOS_20;
            }
            case 21: {
                return IOS_21;
            }
            case 22: {
                return IOS_22;
            }
            case 26: {
                return IOS_26;
            }
        }

        return IOS_BELOW_14;
    }

    /**
     * Comparisons use the stored number rather than the ordinal; IOS_26.isAbove(IOS_22) is true
     * because 26 > 22.
     */
    public boolean isAbove(IosVersion compared) {
        return version > compared.version;
    }

    public boolean isAboveOrEqual(IosVersion compared) {
        return version >= compared.version;
    }

    public boolean isEqual(IosVersion compared) {
        return version == compared.version;
    }

    public boolean isBelow(IosVersion compared) {
        return version < compared.version;
    }

    public boolean isBelowOrEqual(IosVersion compared) {
        return version <= compared.version;
    }
}
