/*
 * Runs read-only queries against a vCenter inventory through the vim25 web-service port and turns
 * the answers into plain lists, trees of vSphereManagedEntity, VM and disk records, events and
 * counts. Almost every query goes through retrieve, which builds one PropertyFilterSpec for a
 * single object type. The vmTraversal, hostTraversal or folderTraversal specs decide which objects
 * below a start object are reached. toMap then flattens each returned ObjectContent into a
 * property-name map that the public methods read by key. The class keeps no state besides two
 * string constants, so every call takes the port and ServiceContent it should use. Some public
 * methods log failures and return null, false or an empty list; others let the exception reach the
 * caller.
 */
package com.lanretro.nbu.NBUMonitorService.model;

import com.lanretro.nbu.NBUMonitorService.common.Constants;
import com.lanretro.nbu.NBUMonitorService.common.Logger;
import com.lanretro.nbu.NBUMonitorService.util.EventDateComparator;
import com.lanretro.nbu.NBUMonitorService.util.PreferencesManager;
import com.lanretro.nbu.netbackup4j.model.ActiveIRInfo;
import com.vmware.vim25.ArrayOfAuthorizationRole;
import com.vmware.vim25.ArrayOfCustomFieldDef;
import com.vmware.vim25.ArrayOfInt;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.ArrayOfTag;
import com.vmware.vim25.AuthorizationRole;
import com.vmware.vim25.CustomFieldDef;
import com.vmware.vim25.CustomFieldStringValue;
import com.vmware.vim25.CustomFieldValue;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.Event;
import com.vmware.vim25.EventFilterSpecByEntity;
import com.vmware.vim25.EventFilterSpecByTime;
import com.vmware.vim25.EventFilterSpecRecursionOption;
import com.vmware.vim25.ExtendedEvent;
import com.vmware.vim25.GuestInfo;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostListSummary;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RetrieveOptions;
import com.vmware.vim25.RetrieveResult;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.Tag;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VirtualController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualMachineSummary;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vise.usersession.ServerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeFactory;

/**
 * Reads the vCenter inventory through the vim25 port: the PropertyCollector (RetrievePropertiesEx with
 * traversal specs), the SearchIndex (FindByInventoryPath, FindAllByUuid) and the EventManager
 * (QueryEvents).
 */
public class vCenterDataService {

	/**
	 * Property path read for the display name of every managed object type queried here.
	 */
	private static final String NAME = "name";
	private static final String CHILD_ENTITY = "childEntity";

	// ---- PropertyCollector helpers

	private static List<ObjectContent> retrieve(VimPortType vimPort, ServiceContent service,
			List<ManagedObjectReference> objects, List<SelectionSpec> selectSet, boolean skip,
			String type, String... properties) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		// Only one PropertySpec is added, so only objects of the given type come back; objects of
		// other types reached on the way are walked through but produce no ObjectContent. With
		// setAll false, only the listed property paths are returned.
		PropertySpec propertySpec = new PropertySpec();
		propertySpec.setType(type);
		propertySpec.setAll(Boolean.FALSE);
		propertySpec.getPathSet().addAll(Arrays.asList(properties));
		PropertyFilterSpec filterSpec = new PropertyFilterSpec();
		filterSpec.getPropSet().add(propertySpec);
		// Each start object gets its own ObjectSpec sharing the same traversal specs. skip set to
		// true leaves the start object out of the result, so only objects reached by traversal are
		// reported.
		for (ManagedObjectReference obj : objects) {
			ObjectSpec objectSpec = new ObjectSpec();
			objectSpec.setObj(obj);
			objectSpec.setSkip(skip);
			if (selectSet != null) {
				objectSpec.getSelectSet().addAll(selectSet);
			}
			filterSpec.getObjectSet().add(objectSpec);
		}
		List<ObjectContent> result = new ArrayList<ObjectContent>();
		// An empty object list returns an empty result without a server call. This is what lets
		// callers pass morList output for an unset property directly.
		if (objects.isEmpty()) {
			return result;
		}
		RetrieveResult retrieveResult = vimPort.retrievePropertiesEx(service.getPropertyCollector(),
				Collections.singletonList(filterSpec), new RetrieveOptions());
		// vCenter answers null when no object matches
		if (retrieveResult != null) {
			result.addAll(retrieveResult.getObjects());
		}
		return result;
	}

	/**
	 * The start object is not skipped. It is therefore returned itself whenever its type matches,
	 * which is how getProperties reads a single object by passing no traversal and the object's
	 * own type.
	 */
	private static List<ObjectContent> retrieveUnder(VimPortType vimPort, ServiceContent service,
			ManagedObjectReference start, List<SelectionSpec> selectSet, String type, String... properties)
			throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		return retrieve(vimPort, service, Collections.singletonList(start), selectSet, false, type, properties);
	}

	private static Map<String, Object> getProperties(VimPortType vimPort, ServiceContent service,
			ManagedObjectReference mor, String... properties) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		// Properties missing from the response are absent from the map, so a caller's get returns
		// null for them rather than failing.
		Map<String, Object> values = new HashMap<String, Object>();
		for (ObjectContent oc : retrieveUnder(vimPort, service, mor, null, mor.getType(), properties)) {
			values.putAll(toMap(oc));
		}
		return values;
	}

	private static Map<String, Object> toMap(ObjectContent oc) {
		Map<String, Object> values = new HashMap<String, Object>();
		// One entry per returned DynamicProperty, keyed by its path, for example "summary" to a
		// VirtualMachineSummary.
		for (DynamicProperty dp : oc.getPropSet()) {
			values.put(dp.getName(), dp.getVal());
		}
		return values;
	}

	private static List<ManagedObjectReference> morList(Object value) {
		// Multi-valued reference properties such as host, datastore, network and vm arrive wrapped
		// in ArrayOfManagedObjectReference. Anything else, including null, becomes an empty list,
		// so callers can iterate and pass the result to retrieve without null checks.
		if (value instanceof ArrayOfManagedObjectReference) {
			return ((ArrayOfManagedObjectReference) value).getManagedObjectReference();
		}
		return new ArrayList<ManagedObjectReference>();
	}

	private static TraversalSpec traversal(String name, String type, String path, String... next) {
		// The name is what other specs refer to. Each entry in next becomes a SelectionSpec naming
		// a spec to apply again at the reached objects, so a spec listing its own name, like
		// folderToChild, walks nested folders to any depth.
		TraversalSpec spec = new TraversalSpec();
		spec.setName(name);
		spec.setType(type);
		spec.setPath(path);
		spec.setSkip(Boolean.FALSE);
		for (String n : next) {
			SelectionSpec selection = new SelectionSpec();
			selection.setName(n);
			spec.getSelectSet().add(selection);
		}
		return spec;
	}

	/** Traversal from any container down to the VirtualMachines (templates too) below it. */
	private static List<SelectionSpec> vmTraversal() {
		// Two routes lead to VMs. One is Datacenter to vmFolder, then through folders to
		// childEntity. The other is Datacenter to hostFolder to ComputeResource, then to its hosts
		// and resource pools and their vm property. For example, root Folder goes by folderToChild
		// to a Datacenter, by dcToVmFolder to its vm folder, and by folderToChild to the
		// VirtualMachines listed as its children.
		List<SelectionSpec> specs = new ArrayList<SelectionSpec>();
		specs.add(traversal("folderToChild", Constants.FOLDER_TYPE, CHILD_ENTITY, "folderToChild", "dcToVmFolder",
				"dcToHostFolder", "crToHost", "crToRp", "rpToRp", "rpToVm", "hostToVm"));
		specs.add(traversal("dcToVmFolder", Constants.DATACENTER_TYPE, Constants.FIELD_VM_FOLDER, "folderToChild"));
		specs.add(traversal("dcToHostFolder", Constants.DATACENTER_TYPE, Constants.FIELD_HOST_FOLDER, "folderToChild"));
		specs.add(traversal("crToHost", Constants.COMPUTE_RESOURCE_TYPE, Constants.FIELD_HOST, "hostToVm"));
		specs.add(traversal("crToRp", Constants.COMPUTE_RESOURCE_TYPE, Constants.FIELD_RESOURCE_POOL, "rpToRp", "rpToVm"));
		specs.add(traversal("rpToRp", Constants.RESOURCEPOOL_TYPE, Constants.FIELD_RESOURCE_POOL, "rpToRp", "rpToVm"));
		specs.add(traversal("rpToVm", Constants.RESOURCEPOOL_TYPE, Constants.FIELD_VM));
		specs.add(traversal("hostToVm", Constants.HOST_TYPE, Constants.FIELD_VM));
		return specs;
	}

	/** Traversal from a folder or datacenter down to the compute resources and hosts of host folders. */
	private static List<SelectionSpec> hostTraversal() {
		// Unlike vmTraversal, this has no vmFolder or resource-pool step. It therefore reaches
		// only host folders, the compute resources and clusters in them, and, through crToHost,
		// their HostSystems.
		List<SelectionSpec> specs = new ArrayList<SelectionSpec>();
		specs.add(traversal("folderToChild", Constants.FOLDER_TYPE, CHILD_ENTITY, "folderToChild", "dcToHostFolder",
				"crToHost"));
		specs.add(traversal("dcToHostFolder", Constants.DATACENTER_TYPE, Constants.FIELD_HOST_FOLDER, "folderToChild"));
		specs.add(traversal("crToHost", Constants.COMPUTE_RESOURCE_TYPE, Constants.FIELD_HOST));
		return specs;
	}

	/** Traversal through folders only (childEntity). */
	private static List<SelectionSpec> folderTraversal() {
		List<SelectionSpec> specs = new ArrayList<SelectionSpec>();
		// Only childEntity of folders is followed. From the root folder this reaches datacenters
		// but not their inner folders, which is why getChildEntities starts a second walk at each
		// datacenter's hostFolder.
		specs.add(traversal("folderToChild", Constants.FOLDER_TYPE, CHILD_ENTITY, "folderToChild"));
		return specs;
	}

	private static String getCustomValue(VimPortType vimPort, ServiceContent service, ManagedObjectReference vm,
			String fieldName) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		// The field name is resolved to its numeric key through availableField. The value with
		// that key is then looked up in summary.customValue.
		Map<String, Object> props = getProperties(vimPort, service, vm, Constants.VM_FIELD_SUMMARY,
				Constants.VM_FIELD_AVAILABLE_FIELD);
		VirtualMachineSummary summary = (VirtualMachineSummary) props.get(Constants.VM_FIELD_SUMMARY);
		ArrayOfCustomFieldDef fields = (ArrayOfCustomFieldDef) props.get(Constants.VM_FIELD_AVAILABLE_FIELD);
		if (summary == null || fields == null) {
			return null;
		}
		for (CustomFieldDef def : fields.getCustomFieldDef()) {
			if (fieldName.equals(def.getName())) {
				for (CustomFieldValue value : summary.getCustomValue()) {
					// Only string-valued custom fields are returned. A field that is defined but
					// has no value on this VM falls through to null, as does a missing summary or
					// field list.
					if (value.getKey() == def.getKey() && value instanceof CustomFieldStringValue) {
						return ((CustomFieldStringValue) value).getValue();
					}
				}
			}
		}
		return null;
	}

	private static String hostName(VimPortType vimPort, ServiceContent service, VirtualMachineRuntimeInfo runtime) {
		// A VM with no runtime or no current host gives null. getObjectName also gives null, after
		// logging, if the name lookup fails.
		if (runtime == null || runtime.getHost() == null) {
			return null;
		}
		return getObjectName(vimPort, service, runtime.getHost());
	}

	// ---- the service

	public static String getObjectName(VimPortType vimPort, ServiceContent service, ManagedObjectReference mor) {
		// Any failure is logged and turned into null, so callers cannot tell a failed lookup from
		// an object without a name.
		try {
			return (String) getProperties(vimPort, service, mor, NAME).get(NAME);
		} catch (Exception e) {
			Logger.error("Failed to get the name of " + mor.getType() + " " + mor.getValue(), e);
			return null;
		}
	}

	public static String getClusterName(VimPortType vimPort, ServiceContent service, ManagedObjectReference parent) {
		// No type check is made; the name of whatever object is passed in is returned.
		return getObjectName(vimPort, service, parent);
	}

	public static List<ObjectContent> getVMsandHosts(VimPortType vimPort, ServiceContent service,
			ManagedObjectReference entity) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		List<ObjectContent> vms = retrieveUnder(vimPort, service, entity, vmTraversal(), Constants.VM_TYPE,
				Constants.VM_FIELD_CONFIG, Constants.VM_FIELD_SUMMARY, Constants.VM_FIELD_AVAILABLE_FIELD);
		// Hosts are collected once each by moref value. Three VMs on host-10, host-10 and host-12
		// give hosts [host-10, host-12], so each host is fetched only once in the second query.
		List<ManagedObjectReference> hosts = new ArrayList<ManagedObjectReference>();
		List<String> hostValues = new ArrayList<String>();
		for (ObjectContent vm : vms) {
			VirtualMachineSummary summary = (VirtualMachineSummary) toMap(vm).get(Constants.VM_FIELD_SUMMARY);
			if (summary != null && summary.getRuntime() != null && summary.getRuntime().getHost() != null
					&& !hostValues.contains(summary.getRuntime().getHost().getValue())) {
				hostValues.add(summary.getRuntime().getHost().getValue());
				hosts.add(summary.getRuntime().getHost());
			}
		}
		// VM entries come first and host entries after them in one list. Callers must tell them
		// apart by getObj().getType(), since the two kinds carry different properties.
		List<ObjectContent> result = new ArrayList<ObjectContent>(vms);
		result.addAll(retrieve(vimPort, service, hosts, null, false, Constants.HOST_TYPE, NAME,
				Constants.ESX_SUMMARY, Constants.FIELD_PARENT));
		Logger.debug(Constants.INFO_FETCH_NUMBER_OF_VM + vms.size());
		return result;
	}

	private static ArrayList<Event> queryEvents(VimPortType vimPort, ServiceContent service, ManagedObjectReference mor,
			List<String> eventTypeIds, long sinceMillis) throws Exception {
		NBUEventFilterSpec filterSpec = new NBUEventFilterSpec();
		filterSpec.setEventTypeId(eventTypeIds);
		EventFilterSpecByEntity byEntity = new EventFilterSpecByEntity();
		byEntity.setEntity(mor);
		// A VM is matched by itself only. Any other entity uses recursion ALL, so events on
		// everything below it, such as the VMs in a folder, are included.
		byEntity.setRecursion(Constants.VM_TYPE.equals(mor.getType()) ? EventFilterSpecRecursionOption.SELF
				: EventFilterSpecRecursionOption.ALL);
		filterSpec.setEntity(byEntity);
		// A sinceMillis of zero or less adds no time filter, and the whole event history kept by
		// the server is queried.
		if (sinceMillis > 0) {
			GregorianCalendar begin = new GregorianCalendar();
			begin.setTimeInMillis(sinceMillis);
			EventFilterSpecByTime byTime = new EventFilterSpecByTime();
			byTime.setBeginTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(begin));
			filterSpec.setTime(byTime);
		}
		List<Event> events = vimPort.queryEvents(service.getEventManager(), filterSpec);
		// A null answer becomes an empty list, so callers can always iterate and check isEmpty.
		return events == null ? new ArrayList<Event>() : new ArrayList<Event>(events);
	}

	public static ArrayList<Event> getEvents(VimPortType vimPort, ServiceContent service, ManagedObjectReference mor,
			List<String> eventTypeIds) throws Exception {
		// The window starts the configured number of days before now; with 7 days, events older
		// than a week are left out. If the window reaches back past the epoch, since is not
		// positive and queryEvents applies no time limit.
		long since = System.currentTimeMillis()
				- PreferencesManager.getMaxEventHistoryInDays() * Constants.MILLISECS_IN_DAY;
		ArrayList<Event> events = new ArrayList<Event>();
		for (Event event : queryEvents(vimPort, service, mor, eventTypeIds, since)) {
			// Only ExtendedEvent instances are kept; all other events the query returns are
			// dropped.
			if (event instanceof ExtendedEvent) {
				events.add(event);
			}
		}
		return events;
	}

	public static Event getLastEvent(VimPortType vimPort, ServiceContent service, ManagedObjectReference vm,
			List<String> eventTypeIds) throws Exception {
		// No time limit is applied here, so the newest matching event is found however old it is.
		// The result is the event that EventDateComparator ranks highest.
		ArrayList<Event> events = queryEvents(vimPort, service, vm, eventTypeIds, 0);
		if (events.isEmpty()) {
			return null;
		}
		return Collections.max(events, new EventDateComparator());
	}

	public static ArrayList<ManagedObjectReference> getVMMorefs(VimPortType vimPort, ServiceContent service,
			ManagedObjectReference mor, boolean skipTemplates) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		ArrayList<ManagedObjectReference> vms = new ArrayList<ManagedObjectReference>();
		for (ObjectContent oc : retrieveUnder(vimPort, service, mor, vmTraversal(), Constants.VM_TYPE,
				Constants.VM_FIELD_CONFIG)) {
			VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) toMap(oc).get(Constants.VM_FIELD_CONFIG);
			// Templates are left out only when skipTemplates is set and the VM has a config. A VM
			// whose config is missing is always kept.
			if (!skipTemplates || config == null || !config.isTemplate()) {
				vms.add(oc.getObj());
			}
		}
		return vms;
	}

	public static ArrayList<VMDiskEntry> getDiskInfo(VimPortType vimPort, ServiceContent service,
			ManagedObjectReference vm) {
		try {
			VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) getProperties(vimPort, service, vm,
					Constants.VM_FIELD_CONFIG).get(Constants.VM_FIELD_CONFIG);
			if (config == null || config.getHardware() == null) {
				Logger.error("No hardware configuration for virtual machine " + vm.getValue());
				return null;
			}
			// Devices are indexed by key first, because a disk refers to its controller only
			// through controllerKey and the controller can appear anywhere in the device list.
			Map<Integer, VirtualDevice> devices = new HashMap<Integer, VirtualDevice>();
			for (VirtualDevice device : config.getHardware().getDevice()) {
				devices.put(device.getKey(), device);
			}
			ArrayList<VMDiskEntry> disks = new ArrayList<VMDiskEntry>();
			for (VirtualDevice device : config.getHardware().getDevice()) {
				if (!(device instanceof VirtualDisk)) {
					continue;
				}
				VirtualDisk disk = (VirtualDisk) device;
				VMDiskEntry entry = new VMDiskEntry();
				entry.label = disk.getDeviceInfo() == null ? null : disk.getDeviceInfo().getLabel();
				if (disk.getBacking() instanceof VirtualDeviceFileBackingInfo) {
					entry.fileName = ((VirtualDeviceFileBackingInfo) disk.getBacking()).getFileName();
				}
				// Capacity is kept as the decimal string of the size in KB, for example "41943040"
				// for a 40 GB disk.
				entry.capacity = String.valueOf(disk.getCapacityInKB());
				VirtualDevice controller = disk.getControllerKey() == null ? null : devices.get(disk.getControllerKey());
				// target has the form kind, bus number, dash, unit number: a disk at unit 1 on
				// SCSI bus 0 gives "scsi0-1". When the controller is missing or not a
				// VirtualController, target stays unset.
				if (controller instanceof VirtualController) {
					entry.target = controllerKind((VirtualController) controller)
							+ ((VirtualController) controller).getBusNumber() + "-" + disk.getUnitNumber();
				}
				disks.add(entry);
			}
			// A VM without disks yields an empty list. Null is returned only when the config is
			// missing or a call fails.
			return disks;
		} catch (Exception e) {
			Logger.error("Failed to get the disks of virtual machine " + vm.getValue(), e);
			return null;
		}
	}

	private static String controllerKind(VirtualController controller) {
		if (controller instanceof VirtualSCSIController) {
			return "scsi";
		}
		if (controller instanceof VirtualIDEController) {
			return "ide";
		}
		// Other controller types are classified by their upper-cased class name. A
		// VirtualAHCIController contains "AHCI" and becomes "sata", a name containing "NVME"
		// becomes "nvme", and anything unrecognised falls back to "scsi".
		String name = controller.getClass().getSimpleName().toUpperCase();
		if (name.contains("NVME")) {
			return "nvme";
		}
		return name.contains("SATA") || name.contains("AHCI") ? "sata" : "scsi";
	}

	public static ArrayList<String> getCustomAttributeExclusions(VimPortType vimPort, ServiceContent service,
			ManagedObjectReference vm, String attributeName) {
		ArrayList<String> exclusions = new ArrayList<String>();
		try {
			String value = getCustomValue(vimPort, service, vm, attributeName);
			if (value != null) {
				// The attribute is read as a comma-separated list; a value of " a, ,b " gives [a,
				// b]. An unset attribute gives an empty list, while a failed lookup returns null
				// instead.
				for (String token : value.split(",")) {
					if (!token.trim().isEmpty()) {
						exclusions.add(token.trim());
					}
				}
			}
		} catch (Exception e) {
			Logger.error("Failed to get custom attribute " + attributeName + " of virtual machine " + vm.getValue(), e);
			return null;
		}
		return exclusions;
	}

	public static ArrayList<VMInfo> queryvCenterVms(VimPortType vimPort, ServiceContent service, String searchString) {
		ArrayList<VMInfo> result = new ArrayList<VMInfo>();
		try {
			// Host names are read in one query first, keyed by moref value, so each VM's host is
			// resolved from this map rather than by a call per VM. A VM whose host is not in the
			// map gets a null esxHost.
			Map<String, String> hostNames = new HashMap<String, String>();
			for (ObjectContent oc : retrieveUnder(vimPort, service, service.getRootFolder(), hostTraversal(),
					Constants.HOST_TYPE, NAME)) {
				hostNames.put(oc.getObj().getValue(), (String) toMap(oc).get(NAME));
			}
			// A null search string becomes the empty string, which every name contains, so every
			// VM with a name is returned. Matching is a case-insensitive substring test.
			String search = searchString == null ? "" : searchString.toLowerCase();
			for (ObjectContent oc : retrieveUnder(vimPort, service, service.getRootFolder(), vmTraversal(),
					Constants.VM_TYPE, NAME, Constants.VM_FIELD_CONFIG, "guest", Constants.FIELD_RUNTIME)) {
				Map<String, Object> props = toMap(oc);
				String name = (String) props.get(NAME);
				// VMs without a name are skipped even when the search is empty.
				if (name == null || !name.toLowerCase().contains(search)) {
					continue;
				}
				VMInfo info = new VMInfo();
				info.displayName = name;
				info.moref = oc.getObj().getValue();
				VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) props.get(Constants.VM_FIELD_CONFIG);
				if (config != null) {
					info.biosUUID = config.getUuid();
					info.instanceUUID = config.getInstanceUuid();
				}
				GuestInfo guest = (GuestInfo) props.get("guest");
				if (guest != null) {
					info.dnsName = guest.getHostName();
					info.hostName = guest.getIpAddress();
				}
				VirtualMachineRuntimeInfo runtime = (VirtualMachineRuntimeInfo) props.get(Constants.FIELD_RUNTIME);
				if (runtime != null && runtime.getHost() != null) {
					info.esxHost = hostNames.get(runtime.getHost().getValue());
				}
				result.add(info);
			}
		} catch (Exception e) {
			Logger.error("Failed to query virtual machines matching " + searchString, e);
			return null;
		}
		return result;
	}

	public static String getVMName(VimPortType vimPort, ServiceContent service, ManagedObjectReference vm) {
		return getObjectName(vimPort, service, vm);
	}

	public static String getMasterServerFromVMCustomProp(VimPortType vimPort, ServiceContent service,
			ManagedObjectReference vm) {
		try {
			String lastBackup = getCustomValue(vimPort, service, vm, Constants.CUSTOM_ATTRIBUTE_LAST_BACKUP);
			if (lastBackup == null) {
				return null;
			}
			// All double quotes are removed before splitting on commas, and the second field is
			// returned. A value of "x","srv1","y" gives "srv1"; fewer than two fields or a blank
			// second field gives null.
			String[] tokens = lastBackup.replaceAll("[\"]", "").split(",");
			if (tokens.length < 2 || tokens[1].trim().isEmpty()) {
				return null;
			}
			return tokens[1].trim();
		} catch (Exception e) {
			Logger.error("Failed to get the master server of virtual machine " + vm.getValue(), e);
			return null;
		}
	}

	public static boolean hasPrivilegeOnServer(VimPortType vimPort, ServiceContent service, ServerInfo serverInfo,
			String privilegeId) {
		try {
			// effectiveRole on the root folder lists the role ids the session holds there.
			ArrayOfInt effectiveRoles = (ArrayOfInt) getProperties(vimPort, service, service.getRootFolder(),
					Constants.FIELD_EFFECTIVE_ROLE).get(Constants.FIELD_EFFECTIVE_ROLE);
			if (effectiveRoles == null) {
				return false;
			}
			// A role id of -1 among them is accepted at once, without reading the role list.
			if (effectiveRoles.getInt().contains(-1)) {
				return true;
			}
			// Otherwise the role definitions are read from the AuthorizationManager. The privilege
			// counts if any role held at the root folder lists it.
			ArrayOfAuthorizationRole roles = (ArrayOfAuthorizationRole) getProperties(vimPort, service,
					service.getAuthorizationManager(), Constants.FIELD_ROLE_LIST).get(Constants.FIELD_ROLE_LIST);
			if (roles == null) {
				return false;
			}
			for (AuthorizationRole role : roles.getAuthorizationRole()) {
				if (effectiveRoles.getInt().contains(role.getRoleId()) && role.getPrivilege().contains(privilegeId)) {
					return true;
				}
			}
		} catch (Exception e) {
			// serverInfo is used only for this message. Any failure makes the method return false.
			Logger.error("Failed to check privilege " + privilegeId + " on vCenter server "
					+ (serverInfo == null ? null : serverInfo.name), e);
		}
		return false;
	}

	public static ArrayList<vSphereManagedEntity> getChildEntities(VimPortType vimPort, ServiceContent service,
			ManagedObjectReference rootFolder) throws Exception {
		ArrayList<vSphereManagedEntity> datacenters = new ArrayList<vSphereManagedEntity>();
		// The result is a three-level tree of datacenter, then compute resources and clusters from
		// its host folder, then their hosts. It costs one query per datacenter plus one per
		// compute resource.
		for (ObjectContent dc : retrieveUnder(vimPort, service, rootFolder, folderTraversal(),
				Constants.DATACENTER_TYPE, NAME, Constants.FIELD_HOST_FOLDER)) {
			Map<String, Object> dcProps = toMap(dc);
			vSphereManagedEntity dcEntity = new vSphereManagedEntity((String) dcProps.get(NAME),
					dc.getObj().getType(), dc.getObj().getValue());
			for (ObjectContent cr : retrieveUnder(vimPort, service,
					(ManagedObjectReference) dcProps.get(Constants.FIELD_HOST_FOLDER), folderTraversal(),
					Constants.COMPUTE_RESOURCE_TYPE, NAME, Constants.FIELD_HOST)) {
				Map<String, Object> crProps = toMap(cr);
				vSphereManagedEntity crEntity = new vSphereManagedEntity((String) crProps.get(NAME),
						cr.getObj().getType(), cr.getObj().getValue());
				// Hosts come from the compute resource's host property rather than a traversal,
				// keeping the hosts under the right compute resource.
				for (ObjectContent host : retrieve(vimPort, service, morList(crProps.get(Constants.FIELD_HOST)),
						null, false, Constants.HOST_TYPE, NAME)) {
					crEntity.childEntityList.add(new vSphereManagedEntity((String) toMap(host).get(NAME),
							host.getObj().getType(), host.getObj().getValue()));
				}
				dcEntity.childEntityList.add(crEntity);
			}
			datacenters.add(dcEntity);
		}
		return datacenters;
	}

	/** The HostSystem, or with restoreToCluster the ClusterComputeResource, of that name under the entity. */
	private static ManagedObjectReference findHostOrCluster(VimPortType vimPort, ServiceContent service,
			ManagedObjectReference under, String name, boolean restoreToCluster) throws Exception {
		// With restoreToCluster the search looks for clusters; otherwise it looks for HostSystems.
		// Both are reached through hostTraversal.
		String type = restoreToCluster ? Constants.CLUSTER_TYPE : Constants.HOST_TYPE;
		for (ObjectContent oc : retrieveUnder(vimPort, service, under, hostTraversal(), type, NAME)) {
			// Names are compared ignoring case, and the first match in the server's order wins. A
			// null name never matches, so the result is null.
			if (name != null && name.equalsIgnoreCase((String) toMap(oc).get(NAME))) {
				return oc.getObj();
			}
		}
		return null;
	}

	private static ManagedObjectReference findDatacenter(VimPortType vimPort, ServiceContent service,
			String dataCenterPath) throws Exception {
		// An empty or null path searches the whole inventory from the root folder. Otherwise the
		// inventory-path lookup may return null or an object that is not a datacenter.
		if (dataCenterPath == null || dataCenterPath.isEmpty()) {
			return service.getRootFolder();
		}
		return vimPort.findByInventoryPath(service.getSearchIndex(), dataCenterPath);
	}

	public static ArrayList<vSphereManagedEntity> getDatastores(VimPortType vimPort, ServiceContent service,
			String vCenterServerName, String dataCenterPath, String esxHostOrCluster, boolean restoreToCluster)
			throws Exception {
		ArrayList<vSphereManagedEntity> datastores = new ArrayList<vSphereManagedEntity>();
		// The host or cluster is searched only under the given datacenter. A datacenter that is
		// not found gives the same logged empty result as a missing host.
		ManagedObjectReference dc = findDatacenter(vimPort, service, dataCenterPath);
		ManagedObjectReference hostOrCluster = dc == null ? null
				: findHostOrCluster(vimPort, service, dc, esxHostOrCluster, restoreToCluster);
		if (hostOrCluster == null) {
			Logger.error("ESX host or cluster " + esxHostOrCluster + " not found in " + dataCenterPath
					+ " on vCenter server " + vCenterServerName);
			return datastores;
		}
		List<ManagedObjectReference> refs = morList(getProperties(vimPort, service, hostOrCluster,
				Constants.FIELD_DATASTORE).get(Constants.FIELD_DATASTORE));
		// The datastore names come from the datastore property of the host or cluster, read in one
		// query.
		for (ObjectContent oc : retrieve(vimPort, service, refs, null, false, Constants.DATASTORE_TYPE, NAME)) {
			datastores.add(new vSphereManagedEntity((String) toMap(oc).get(NAME), oc.getObj().getType(),
					oc.getObj().getValue()));
		}
		return datastores;
	}

	public static ArrayList<vSphereManagedEntity> getNetworks(VimPortType vimPort, ServiceContent service,
			String vCenterServerName, String esxHostOrCluster, boolean restoreToCluster) throws Exception {
		ArrayList<vSphereManagedEntity> networks = new ArrayList<vSphereManagedEntity>();
		// Unlike getDatastores, the host or cluster is searched in the whole inventory, so the
		// first name match in any datacenter is used.
		ManagedObjectReference hostOrCluster = findHostOrCluster(vimPort, service, service.getRootFolder(),
				esxHostOrCluster, restoreToCluster);
		if (hostOrCluster == null) {
			Logger.error("ESX host or cluster " + esxHostOrCluster + " not found on vCenter server " + vCenterServerName);
			return networks;
		}
		List<ManagedObjectReference> refs = morList(getProperties(vimPort, service, hostOrCluster,
				Constants.FIELD_NETWORK).get(Constants.FIELD_NETWORK));
		for (ObjectContent oc : retrieve(vimPort, service, refs, null, false, Constants.NETWORK_TYPE, NAME,
				Constants.FIELD_TAG)) {
			Map<String, Object> props = toMap(oc);
			boolean uplink = false;
			// A network carrying a tag whose key is TAG_UPLINK is left out. The flag is OR-ed over
			// all tags so that any one such tag is enough.
			if (props.get(Constants.FIELD_TAG) instanceof ArrayOfTag) {
				for (Tag tag : ((ArrayOfTag) props.get(Constants.FIELD_TAG)).getTag()) {
					uplink |= Constants.TAG_UPLINK.equals(tag.getKey());
				}
			}
			if (!uplink) {
				networks.add(new vSphereManagedEntity((String) props.get(NAME), oc.getObj().getType(),
						oc.getObj().getValue()));
			}
		}
		return networks;
	}

	private static vSphereManagedEntity tree(VimPortType vimPort, ServiceContent service, ManagedObjectReference mor,
			String childProperty, String... childTypes) throws Exception {
		// One query per node reads its name and child list. Children are followed only when their
		// type is in childTypes, so a folder tree skips the VMs listed beside its subfolders.
		Map<String, Object> props = getProperties(vimPort, service, mor, NAME, childProperty);
		vSphereManagedEntity entity = new vSphereManagedEntity((String) props.get(NAME), mor.getType(), mor.getValue());
		for (ManagedObjectReference child : morList(props.get(childProperty))) {
			if (Arrays.asList(childTypes).contains(child.getType())) {
				entity.childEntityList.add(tree(vimPort, service, child, childProperty, childTypes));
			}
		}
		return entity;
	}

	public static ArrayList<vSphereManagedEntity> getFolders(VimPortType vimPort, ServiceContent service,
			String vCenterServerName, String dataCenterPath) throws Exception {
		ArrayList<vSphereManagedEntity> folders = new ArrayList<vSphereManagedEntity>();
		ManagedObjectReference dc = findDatacenter(vimPort, service, dataCenterPath);
		// The type check also rejects an empty path: findDatacenter then returns the root folder,
		// which is a Folder, so the result is a logged empty list.
		if (dc == null || !Constants.DATACENTER_TYPE.equals(dc.getType())) {
			Logger.error("Datacenter " + dataCenterPath + " not found on vCenter server " + vCenterServerName);
			return folders;
		}
		ManagedObjectReference vmFolder = (ManagedObjectReference) getProperties(vimPort, service, dc,
				Constants.FIELD_VM_FOLDER).get(Constants.FIELD_VM_FOLDER);
		// The result holds one tree rooted at the datacenter's vm folder, with subfolders only.
		folders.add(tree(vimPort, service, vmFolder, CHILD_ENTITY, Constants.FOLDER_TYPE));
		return folders;
	}

	public static ArrayList<vSphereManagedEntity> getResourcePools(VimPortType vimPort, ServiceContent service,
			String vCenterServerName, String esxHostOrCluster, boolean restoreToCluster) throws Exception {
		ArrayList<vSphereManagedEntity> pools = new ArrayList<vSphereManagedEntity>();
		ManagedObjectReference hostOrCluster = findHostOrCluster(vimPort, service, service.getRootFolder(),
				esxHostOrCluster, restoreToCluster);
		if (hostOrCluster == null) {
			Logger.error("ESX host or cluster " + esxHostOrCluster + " not found on vCenter server " + vCenterServerName);
			return pools;
		}
		// A host's parent is its compute resource. A cluster already is one, so its own
		// resourcePool is used directly.
		ManagedObjectReference computeResource = restoreToCluster ? hostOrCluster
				: (ManagedObjectReference) getProperties(vimPort, service, hostOrCluster, Constants.FIELD_PARENT)
						.get(Constants.FIELD_PARENT);
		ManagedObjectReference rootPool = (ManagedObjectReference) getProperties(vimPort, service, computeResource,
				Constants.FIELD_RESOURCE_POOL).get(Constants.FIELD_RESOURCE_POOL);
		if (rootPool != null) {
			// On a ResourcePool the resourcePool property lists child pools and vApps, so the same
			// property drives every level of the tree.
			pools.add(tree(vimPort, service, rootPool, Constants.FIELD_RESOURCE_POOL, Constants.RESOURCEPOOL_TYPE,
					Constants.VAPP_TYPE));
		}
		return pools;
	}

	public static ManagedObjectReference findMorefByInventoryPath(VimPortType vimPort, ServiceContent service,
			String vCenterServerName, String inventoryPath) {
		try {
			// Failures are logged and give null, the same as a path that matches nothing.
			return vimPort.findByInventoryPath(service.getSearchIndex(), inventoryPath);
		} catch (Exception e) {
			Logger.error("Failed to find " + inventoryPath + " on vCenter server " + vCenterServerName, e);
			return null;
		}
	}

	public static boolean isResourcePoolInVapp(VimPortType vimPort, ServiceContent service,
			ManagedObjectReference resourcePool) throws Exception {
		ManagedObjectReference current = resourcePool;
		// The walk climbs only while the current object is a pool or vApp. A pool under a vApp
		// returns true, while pool, pool and then ComputeResource stops and returns false. The
		// start object itself being a vApp does not count.
		while (current != null && (Constants.RESOURCEPOOL_TYPE.equals(current.getType())
				|| Constants.VAPP_TYPE.equals(current.getType()))) {
			current = (ManagedObjectReference) getProperties(vimPort, service, current, Constants.FIELD_PARENT)
					.get(Constants.FIELD_PARENT);
			if (current != null && Constants.VAPP_TYPE.equals(current.getType())) {
				return true;
			}
		}
		return false;
	}

	public static int findDuplicateDisplayName(VimPortType vimPort, ServiceContent service,
			ManagedObjectReference vAppOrResourcePool, String displayName) throws Exception {
		// Only VMs listed directly in this pool or vApp's vm property are checked, not VMs in
		// nested pools.
		List<ManagedObjectReference> vms = morList(getProperties(vimPort, service, vAppOrResourcePool,
				Constants.FIELD_VM).get(Constants.FIELD_VM));
		int count = 0;
		for (ObjectContent oc : retrieve(vimPort, service, vms, null, false, Constants.VM_TYPE, NAME)) {
			// Names are compared exactly, case included. The count is 0 when nothing matches.
			if (displayName.equals(toMap(oc).get(NAME))) {
				count++;
			}
		}
		return count;
	}

	public static boolean populateOverwriteSummary(VimPortType vimPort, ServiceContent service,
			ManagedObjectReference vm, VMOverwriteSummary summary) {
		try {
			Map<String, Object> props = getProperties(vimPort, service, vm, Constants.VM_FIELD_CONFIG,
					Constants.FIELD_RUNTIME);
			VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) props.get(Constants.VM_FIELD_CONFIG);
			// The summary is written only after both properties are read and config is present. A
			// false result from a missing config or a failed read leaves it untouched.
			if (config == null) {
				return false;
			}
			summary.instanceUuid = config.getInstanceUuid();
			summary.esxHost = hostName(vimPort, service, (VirtualMachineRuntimeInfo) props.get(Constants.FIELD_RUNTIME));
			return true;
		} catch (Exception e) {
			Logger.error("Failed to read virtual machine " + vm.getValue(), e);
			return false;
		}
	}

	public static ArrayList<String> findVMByUUID(VimPortType vimPort, ServiceContent service, String instanceUuid)
			throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		// The whole inventory is searched (no datacenter), for VMs only, with the string matched
		// as an instance UUID. Several VMs may match.
		List<ManagedObjectReference> vms = vimPort.findAllByUuid(service.getSearchIndex(), null, instanceUuid, true,
				Boolean.TRUE);
		if (vms != null) {
			for (ManagedObjectReference vm : vms) {
				// getObjectName returns null on failure, so the list can hold null entries.
				names.add(getObjectName(vimPort, service, vm));
			}
		}
		return names;
	}

	public static String getFullInventoryPath(VimPortType vimPort, ServiceContent service, String objectType,
			String objectMoref) throws Exception {
		ManagedObjectReference current = new ManagedObjectReference();
		current.setType(objectType);
		current.setValue(objectMoref);
		String path = null;
		// Names are prepended while walking up parents until the root folder is reached, and the
		// root's own name is left out. A VM "web" in folder "vm" of datacenter "DC1" gives
		// "DC1/vm/web". Passing the root folder itself gives null.
		while (current != null && !current.getValue().equals(service.getRootFolder().getValue())) {
			Map<String, Object> props = getProperties(vimPort, service, current, NAME, Constants.FIELD_PARENT);
			// Any object on the way without a name makes the whole result null.
			if (props.get(NAME) == null) {
				return null;
			}
			path = path == null ? (String) props.get(NAME) : props.get(NAME) + "/" + path;
			current = (ManagedObjectReference) props.get(Constants.FIELD_PARENT);
		}
		return path;
	}

	public static vSphereManagedEntity findObjectByInventoryPath(VimPortType vimPort, ServiceContent service,
			String vCenterServerName, String inventoryPath) throws Exception {
		// Lookup failures are already logged there, and both they and unmatched paths give null
		// here.
		ManagedObjectReference mor = findMorefByInventoryPath(vimPort, service, vCenterServerName, inventoryPath);
		if (mor == null) {
			return null;
		}
		return new vSphereManagedEntity(getObjectName(vimPort, service, mor), mor.getType(), mor.getValue());
	}

	public static vSphereManagedEntity findESXHostByName(VimPortType vimPort, ServiceContent service,
			String vCenterServerName, String dataCenterPath, String esxHost) throws Exception {
		ManagedObjectReference dc = findDatacenter(vimPort, service, dataCenterPath);
		// Only hosts are searched, never clusters. A missing datacenter or host gives null rather
		// than an exception.
		ManagedObjectReference host = dc == null ? null : findHostOrCluster(vimPort, service, dc, esxHost, false);
		if (host == null) {
			return null;
		}
		return new vSphereManagedEntity(getObjectName(vimPort, service, host), host.getType(), host.getValue());
	}

	private static ManagedObjectReference getHost(VimPortType vimPort, ServiceContent service, String dataCenterPath,
			String esxHost) throws Exception {
		ManagedObjectReference dc = findDatacenter(vimPort, service, dataCenterPath);
		ManagedObjectReference host = dc == null ? null : findHostOrCluster(vimPort, service, dc, esxHost, false);
		// Unlike findESXHostByName, a missing host is an exception here, so the methods built on
		// this need no null checks.
		if (host == null) {
			throw new Exception("ESX host " + esxHost + " not found in datacenter " + dataCenterPath);
		}
		return host;
	}

	public static String getEsxHostVersion(VimPortType vimPort, ServiceContent service, String vCenterServerName,
			String dataCenterPath, String esxHost) throws Exception {
		ManagedObjectReference host = getHost(vimPort, service, dataCenterPath, esxHost);
		HostListSummary summary = (HostListSummary) getProperties(vimPort, service, host, Constants.ESX_SUMMARY)
				.get(Constants.ESX_SUMMARY);
		// The version is read from summary.config.product; a gap at any level gives null.
		if (summary == null || summary.getConfig() == null || summary.getConfig().getProduct() == null) {
			return null;
		}
		return summary.getConfig().getProduct().getVersion();
	}

	public static int getAvailableNFSMountsForESX(VimPortType vimPort, ServiceContent service,
			String vCenterServerName, String dataCenterPath, String esxHost) throws Exception {
		ManagedObjectReference host = getHost(vimPort, service, dataCenterPath, esxHost);
		Map<String, Object> props = getProperties(vimPort, service, host, Constants.HOST_CONFIG_SUMMARY,
				Constants.FIELD_DATASTORE);
		// A value of -1 marks that the option was not found. Parsing is only tried on a non-null
		// value; if several options match, the last one wins.
		int maxVolumes = -1;
		HostConfigInfo config = (HostConfigInfo) props.get(Constants.HOST_CONFIG_SUMMARY);
		if (config != null) {
			for (OptionValue option : config.getOption()) {
				if (Constants.FIELD_NFS_MAX_VOLUMES.equals(option.getKey()) && option.getValue() != null) {
					// A non-numeric option value raises NumberFormatException, which propagates to
					// the caller.
					maxVolumes = Integer.parseInt(option.getValue().toString().trim());
				}
			}
		}
		if (maxVolumes < 0) {
			// A negative parsed value is treated the same as a missing option.
			throw new Exception(Constants.FIELD_NFS_MAX_VOLUMES + " not found for ESX host " + esxHost);
		}
		int nfsMounts = 0;
		for (ObjectContent oc : retrieve(vimPort, service, morList(props.get(Constants.FIELD_DATASTORE)), null, false,
				Constants.DATASTORE_TYPE, Constants.VM_FIELD_SUMMARY)) {
			DatastoreSummary summary = (DatastoreSummary) toMap(oc).get(Constants.VM_FIELD_SUMMARY);
			// Mounts are counted by datastore summary type, ignoring case. With a limit of 8 and 3
			// NFS datastores, the method returns 5; it is negative if the count exceeds the limit.
			if (summary != null && Constants.MOUNT_TYPE_NFS.equalsIgnoreCase(summary.getType())) {
				nfsMounts++;
			}
		}
		return maxVolumes - nfsMounts;
	}

	public static void getActiveIRInfoForVM(VimPortType vimPort, ServiceContent service,
			ManagedObjectReference datacenter, String vmUuid, ActiveIRInfo info) throws Exception {
		// The search is limited to the given datacenter and matches the instance UUID of VMs; when
		// several match, the first is used.
		List<ManagedObjectReference> vms = vimPort.findAllByUuid(service.getSearchIndex(), datacenter, vmUuid, true,
				Boolean.TRUE);
		if (vms == null || vms.isEmpty()) {
			// With no match, info is left untouched and only an info message is logged.
			Logger.info("No virtual machine with instance UUID " + vmUuid);
			return;
		}
		ManagedObjectReference vm = vms.get(0);
		Map<String, Object> props = getProperties(vimPort, service, vm, Constants.FIELD_RUNTIME,
				Constants.FIELD_DATASTORE);
		info.setEsxServer(hostName(vimPort, service, (VirtualMachineRuntimeInfo) props.get(Constants.FIELD_RUNTIME)));

		Event created = getLastEvent(vimPort, service, vm, Arrays.asList(Constants.EVENT_ID_VM_CREATED,
				Constants.EVENT_ID_VM_BEING_DEPLOYED, Constants.EVENT_ID_VM_REGISTERED, Constants.EVENT_ID_VM_CLONED));
		if (created != null) {
			// The active duration is the time since the newest creation, deployment, registration
			// or clone event. An event made an hour ago gives 3,600,000 ms, and without such an
			// event the duration is not set.
			info.setActiveDuration(System.currentTimeMillis()
					- created.getCreatedTime().toGregorianCalendar().getTimeInMillis());
		}

		boolean onNbuDatastore = false;
		for (ObjectContent oc : retrieve(vimPort, service, morList(props.get(Constants.FIELD_DATASTORE)), null, false,
				Constants.DATASTORE_TYPE, NAME)) {
			// vmotion status is true when any datastore of the VM has exactly the name info
			// reports; a null name on either side never matches.
			onNbuDatastore |= toMap(oc).get(NAME) != null && toMap(oc).get(NAME).equals(info.getNbuDatastoreName());
		}
		info.setVmotionStatus(onNbuDatastore);
	}
}
