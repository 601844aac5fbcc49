/*
 * One extract step read from JSON: a step function, its argument strings and the name of a
 * variable to hold its output.
 */
package com.velrator.e2studio.installer.internal.packages;

import com.google.gson.annotations.SerializedName;
import com.velrator.e2studio.installer.packages.IPackageExtractSteps;

public class PackageExtractStep implements IPackageExtractSteps {
	@SerializedName("function")
	private StepFunction fFunction;
	
	@SerializedName("args")
	private String[] fParams;
	
	@SerializedName("outVarName")
	private String fOutVarName;
	
	public PackageExtractStep() {
		//needed by Gson when parsing JSON
	}
	
	public PackageExtractStep(StepFunction function,
							  String[] args,
							  String outVarName) {
		this.fFunction = function;
		this.fParams = args;
		this.fOutVarName = outVarName;
	}
	
	@Override
	public StepFunction getFunction() {
		return fFunction;
	}

	@Override
	public String[] getArgs() {
		// Returns the stored array itself, or null when the JSON had no args.
		return fParams;
	}

	@Override
	public String getOutVarName() {
		return fOutVarName;
	}


}
