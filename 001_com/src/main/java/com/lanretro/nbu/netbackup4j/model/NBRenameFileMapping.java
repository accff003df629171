package com.lanretro.nbu.netbackup4j.model;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * One line of a restore's rename list ("RenameFileList"), mapping a source value to its
 * destination. The lines have the form
 * <pre>
 *   change &lt;key&gt; to &lt;destination&gt;          getRenameline(key), e.g. "change vmname to newVMName"
 *   change &lt;source&gt; to &lt;destination&gt;       getRenameline(), for a VMDK path
 * </pre>
 * with single spaces and nothing quoted or escaped. The keys used are vmname, datacenter,
 * datastore, esxhost, folder, resourcepool and network; for them the source is not written. A
 * VMDK line's paths are percent-encoded for "%" and " " by the caller (Util.percentEncodeDatastore),
 * so they hold no space. A null value is written as "null".
 */
public class NBRenameFileMapping {
	public String source;
	public String destination;

	public NBRenameFileMapping() {

	}

	public NBRenameFileMapping(String source, String destination) {
		this.source = source;
		this.destination = destination;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	/**
	 * "change " + key + " to " + destination.
	 */
	public String getRenameline(String key) {
		return "change " + key + " to " + destination;
	}

	/**
	 * "change " + source + " to " + destination. Ignored by JSON, so the UI never sees or sends it.
	 */
	@JsonIgnore
	public String getRenameline() {
		return "change " + source + " to " + destination;
	}

	@Override
	public String toString() {
		return "NBRenameFileMapping [source=" + source + ", destination=" + destination + "]";
	}
}
