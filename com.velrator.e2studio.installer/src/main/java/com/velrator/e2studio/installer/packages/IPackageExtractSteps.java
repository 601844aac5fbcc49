/*
 * Describes a package extraction step: its function, arguments and output variable.
 */
package com.velrator.e2studio.installer.packages;

public interface IPackageExtractSteps {
	public static enum StepFunction {
		EXTRACT, EXTRACT_TEMP, WRITE_PROP_FILE
	}

	StepFunction getFunction();

	String[] getArgs();

	String getOutVarName();
}
