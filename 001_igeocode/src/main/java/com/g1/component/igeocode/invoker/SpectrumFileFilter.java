/*
 * Accepts file names starting with "spectrum" in any letter case, used to pick the country jar
 * from a lib directory.
 */
package com.g1.component.igeocode.invoker;

import java.io.File;
import java.io.FilenameFilter;

public class SpectrumFileFilter implements FilenameFilter {
    private static final String SPECTRUM = "spectrum";

    @Override
    public boolean accept(File dir, String name) {
        // Lowercasing means "Spectrum-GBR.jar" matches too; callers check the jar ending
        // themselves.
        return name.toLowerCase().startsWith(SPECTRUM);
    }

}
