/*
 * Gives the IU ids a package installs, plus additional ones; .NET IU ids default to an empty
 * array.
 */
package com.velrator.e2studio.installer.internal.config;

public interface IHasIus {

    public String[] getIus();

    public String[] getAdditionalIus();

    public default String[] getDotNetIus() {
        return new String[0];
    }

}
