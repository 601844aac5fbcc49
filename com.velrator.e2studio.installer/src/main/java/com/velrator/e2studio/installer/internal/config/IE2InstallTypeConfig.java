/*
 * Describes one installation type: its display text, its required, optional and default-selected
 * optional package names, and its mode. The mode, one of QUICK, SIMPLE or CUSTOM, fixes how far
 * the user may customise the install.
 */
package com.velrator.e2studio.installer.internal.config;

public interface IE2InstallTypeConfig extends IHasIus {

    /**
     * QUICK allows no customisation, SIMPLE allows basic customisation only, and CUSTOM allows
     * both basic and detailed.
     */
    public enum E2InstallType {
        QUICK,
        SIMPLE(true),
        CUSTOM(true, true);

        private final boolean allowBasicCustomisation;
        private final boolean allowDetailedCustomisation;

        private E2InstallType(boolean allowBasicCustomisation, boolean allowDetailedCustomisation) {
            this.allowBasicCustomisation = allowBasicCustomisation;
            this.allowDetailedCustomisation = allowDetailedCustomisation;
        }

        private E2InstallType(boolean allowBasicCustomisation) {
            this(allowBasicCustomisation, false);
        }

        private E2InstallType() {
            this(false);
        }

        public boolean isAllowBasicCustomisation() {
            // ORs in the detailed flag, so any type allowing detailed customisation also counts as
            // allowing basic; CUSTOM gives true here, QUICK gives false.
            return allowBasicCustomisation | allowDetailedCustomisation;
        }

        public boolean isAllowDetailedCustomisation() {
            return allowDetailedCustomisation;
        }

    }

    public String getDescription();

    public String getDisplayName();

    public String[] getOptionalPackages();

    public String[] getOptionalDefaultPackages();

    public String[] getRequiredPackages();

    public E2InstallType getType();

    String getId();

}
