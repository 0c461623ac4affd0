package net.telriria.app;

// Holds the name of the ADM message permission.
public final class Manifest {

    public static final class permission {
        /**
         * The permission name sits under net.telriria.wordswipe, not this class's package.
         */
        public static final String RECEIVE_ADM_MESSAGE="net.telriria.wordswipe.permission.RECEIVE_ADM_MESSAGE";
    }
}
