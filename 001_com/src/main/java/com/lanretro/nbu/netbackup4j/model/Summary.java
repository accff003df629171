package com.lanretro.nbu.netbackup4j.model;

/**
 * This class represents the top level structure of the JSON
 *  which comprises the source and destination summary
 */
public class Summary {
	
	public SourceSummary sourceSummary = new SourceSummary();
	public DestinationSummary destSummary = new DestinationSummary();
	
	/**
	 * Stores the given objects as they are. If either is null, toString throws a
	 * NullPointerException.
	 */
	public Summary(SourceSummary sources, DestinationSummary dests)
	{
		sourceSummary = sources;
		destSummary = dests;
	}
	
	/**
	 * Keeps the empty source and destination summaries created by the field initializers.
	 */
	public Summary()
	{
		
	}
	/**
	 * @return the sourceSummary
	 */
	public SourceSummary getSourceSummary() {
		return sourceSummary;
	}

	/**
	 * @return the destSummary
	 */
	public DestinationSummary getDestSummary() {
		return destSummary;
	}
	
	public String toString()
	{
		return "Summary: \n" + sourceSummary.toString() + "\n\n\n" + destSummary.toString() + "\n\n\n";
	}

}
