package pl.oblevia.talkingcats;

public final class Manifest {
    /**
     * Holds the app's custom permission names as string constants.
     */
    public static final class permission {
        /**
         * Permission for cloud to device messaging.
         */
        public final static String C2D_MESSAGE = "pl.oblevia.talkingcats.permission.C2D_MESSAGE";
    }
}
