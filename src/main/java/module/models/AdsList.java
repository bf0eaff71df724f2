package module.models;

/**
 * Holds only the type that SalerAdsAdapter's listener names.
 */
public class AdsList {

    /**
     * Empty: it carries no data and serves only as a type.
     */
    public static class AdList {
    }
}
