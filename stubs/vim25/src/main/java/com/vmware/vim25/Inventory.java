/*
 * Loads a JSON inventory file once per canonical path, keeps it in memory, and answers property
 * retrieval, inventory-path and UUID search, event queries, custom fields and logins from it, with
 * each non-private operation synchronized on the instance. Stored entity properties become vim25
 * beans at load time by reflection. Properties such as summary, availableField and effectiveRole
 * are computed on each read. References are handled internally as "TYPE:VALUE" keys.
 */
package com.vmware.vim25;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/*
 * Stand-in for vCenter's inventory and its services (PropertyCollector, SearchIndex, EventManager,
 * CustomFieldsManager, SessionManager, AuthorizationManager) behind InventoryVimPort, which documents
 * the file format. One instance per inventory file, kept for the life of the process.
 */
class Inventory {

    private static final Map<String, Inventory> LOADED = new HashMap<String, Inventory>();

    private static final List<String> ENTITY_TYPES = Arrays.asList("Folder", "Datacenter", "ComputeResource",
            "ClusterComputeResource", "HostSystem", "ResourcePool", "VirtualApp", "VirtualMachine", "Datastore",
            "Network", "DistributedVirtualPortgroup");

    private final long loadTime = System.currentTimeMillis();
    private final Map<String, ManagedObjectReference> serviceContent = new LinkedHashMap<String, ManagedObjectReference>();
    private final Map<String, Map<String, Object>> entities = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, String>> customValues = new HashMap<String, Map<String, String>>();
    private final List<CustomFieldDef> fieldDefs = new ArrayList<CustomFieldDef>();
    private final List<AuthorizationRole> roles = new ArrayList<AuthorizationRole>();
    private final List<String[]> permissions = new ArrayList<String[]>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final List<Event> events = new ArrayList<Event>();

    static Inventory forUrl(String url) throws RuntimeFaultFaultMsg {
        File file;
        if (!url.startsWith("file:") && System.getProperty("vim25.inventory") != null) {
            url = new File(System.getProperty("vim25.inventory")).toURI().toString(); // a vCenter's https URL
        }
        try {
            file = new File(new URI(url)).getCanonicalFile();
        } catch (Exception e) {
            throw new RuntimeFaultFaultMsg("The endpoint address is not a file: URL of an inventory: " + url);
        }
        synchronized (LOADED) {
            Inventory inv = LOADED.get(file.getPath());
            if (inv == null) {
                try {
                    inv = new Inventory(new ObjectMapper().readTree(file));
                } catch (Exception e) {
                    throw new RuntimeFaultFaultMsg("Cannot load inventory " + file + ": " + e);
                }
                LOADED.put(file.getPath(), inv);
            }
            return inv;
        }
    }

    private Inventory(JsonNode root) throws Exception {
        Iterator<Map.Entry<String, JsonNode>> it = root.get("serviceContent").getFields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            serviceContent.put(e.getKey(), mor(e.getValue().getTextValue()));
        }
        JsonNode ents = root.get("entities");
        for (Iterator<String> names = ents.getFieldNames(); names.hasNext();) {
            entities.put(names.next(), new LinkedHashMap<String, Object>());
        }
        for (Iterator<Map.Entry<String, JsonNode>> e = ents.getFields(); e.hasNext();) {
            Map.Entry<String, JsonNode> entity = e.next();
            Map<String, String> values = new LinkedHashMap<String, String>();
            customValues.put(entity.getKey(), values);
            for (Iterator<Map.Entry<String, JsonNode>> p = entity.getValue().getFields(); p.hasNext();) {
                Map.Entry<String, JsonNode> prop = p.next();
                if ("customValue".equals(prop.getKey())) {
                    for (Iterator<Map.Entry<String, JsonNode>> c = prop.getValue().getFields(); c.hasNext();) {
                        Map.Entry<String, JsonNode> cv = c.next();
                        values.put(cv.getKey(), cv.getValue().getTextValue());
                    }
                } else {
                    entities.get(entity.getKey()).put(prop.getKey(), topLevel(prop.getValue()));
                }
            }
        }
        for (JsonNode n : root.path("customFields")) {
            fieldDefs.add((CustomFieldDef) convert(n, CustomFieldDef.class));
        }
        for (JsonNode n : root.path("roles")) {
            roles.add((AuthorizationRole) convert(n, AuthorizationRole.class));
        }
        for (JsonNode n : root.path("permissions")) {
            permissions.add(new String[] { n.get("entity").getTextValue(), n.get("principal").getTextValue(),
                    String.valueOf(n.get("roleId").getIntValue()) });
        }
        for (JsonNode n : root.path("users")) {
            passwords.put(n.get("name").getTextValue(), n.get("password").getTextValue());
            if (n.has("sessionCookie")) {
                sessions.put(n.get("sessionCookie").getTextValue(), n.get("name").getTextValue());
            }
        }
        int key = 0;
        for (JsonNode n : root.path("events")) {
            Event event = (Event) convert(n, Event.class);
            key++;
            if (!n.has("key")) {
                event.setKey(key);
            }
            if (event.getVm() != null && event.getVm().getName() == null && event.getVm().getVm() != null) {
                event.getVm().setName((String) stored(key(event.getVm().getVm()), "name"));
            }
            events.add(event);
        }
    }

    // ---- JSON to vim25 objects

    private Object topLevel(JsonNode v) throws Exception {
        if (v.isTextual()) {
            return entities.containsKey(v.getTextValue()) ? mor(v.getTextValue()) : v.getTextValue();
        }
        if (v.isArray()) {
            ArrayOfManagedObjectReference list = new ArrayOfManagedObjectReference();
            for (JsonNode m : v) {
                if (!entities.containsKey(m.getTextValue())) {
                    throw new IllegalArgumentException("not an entity in a reference list: " + m);
                }
                list.getManagedObjectReference().add(mor(m.getTextValue()));
            }
            return list;
        }
        return convert(v, Object.class);
    }

    private Object convert(JsonNode n, Type type) throws Exception {
        if (n == null || n.isNull()) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            List<Object> list = new ArrayList<Object>();
            Type elem = ((ParameterizedType) type).getActualTypeArguments()[0];
            for (JsonNode e : n) {
                list.add(convert(e, elem));
            }
            return list;
        }
        Class<?> cls = (Class<?>) type;
        if (n.isObject()) {
            if (n.has("_type")) {
                cls = Class.forName("com.vmware.vim25." + n.get("_type").getTextValue());
            }
            Object bean = cls.newInstance();
            for (Iterator<Map.Entry<String, JsonNode>> it = n.getFields(); it.hasNext();) {
                Map.Entry<String, JsonNode> e = it.next();
                if (!"_type".equals(e.getKey())) {
                    Field f = field(cls, e.getKey());
                    f.setAccessible(true);
                    f.set(bean, convert(e.getValue(), f.getGenericType()));
                }
            }
            return bean;
        }
        if (cls == ManagedObjectReference.class) {
            return mor(n.getTextValue());
        }
        if (cls == XMLGregorianCalendar.class) {
            return time(n.getTextValue());
        }
        if (cls.isEnum()) {
            return Enum.valueOf(cls.asSubclass(Enum.class), n.getTextValue().toUpperCase());
        }
        if (cls == int.class || cls == Integer.class) {
            return n.getIntValue();
        }
        if (cls == long.class || cls == Long.class) {
            return n.getLongValue();
        }
        if (cls == boolean.class || cls == Boolean.class) {
            return n.getBooleanValue();
        }
        if (cls == String.class || n.isTextual()) {
            return n.asText();
        }
        if (n.isInt()) {
            return n.getIntValue();
        }
        if (n.isNumber()) {
            return n.getNumberValue();
        }
        return n.getBooleanValue();
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) || f.getName().equals("_" + name)) {
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(cls.getSimpleName() + "." + name);
    }

    private XMLGregorianCalendar time(String text) throws Exception {
        DatatypeFactory factory = DatatypeFactory.newInstance();
        if (!"now".equals(text) && !text.startsWith("-")) {
            return factory.newXMLGregorianCalendar(text);
        }
        long millis = loadTime;
        Matcher m = Pattern.compile("(\\d+)([dhms])").matcher(text);
        while (m.find()) {
            long unit = "d".equals(m.group(2)) ? 86400000L : "h".equals(m.group(2)) ? 3600000L
                    : "m".equals(m.group(2)) ? 60000L : 1000L;
            millis -= Long.parseLong(m.group(1)) * unit;
        }
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(millis);
        return factory.newXMLGregorianCalendar(cal);
    }

    static ManagedObjectReference mor(String typeColonValue) {
        int colon = typeColonValue.indexOf(':');
        ManagedObjectReference mor = new ManagedObjectReference();
        mor.setType(typeColonValue.substring(0, colon));
        mor.setValue(typeColonValue.substring(colon + 1));
        return mor;
    }

    static String key(ManagedObjectReference mor) {
        return mor.getType() + ":" + mor.getValue();
    }

    private static String type(String key) {
        return key.substring(0, key.indexOf(':'));
    }

    // ---- type hierarchy and containment

    private static boolean isA(String type, String base) {
        for (String t = type; t != null;) {
            if (t.equals(base)) {
                return true;
            }
            if ("ClusterComputeResource".equals(t)) {
                t = "ComputeResource";
            } else if ("VirtualApp".equals(t)) {
                t = "ResourcePool";
            } else if ("DistributedVirtualPortgroup".equals(t)) {
                t = "Network";
            } else if (ENTITY_TYPES.contains(t)) {
                t = "ManagedEntity";
            } else if ("ManagedEntity".equals(t)) {
                t = "ExtensibleManagedObject";
            } else {
                t = null;
            }
        }
        return false;
    }

    private Set<String> managerKeys() {
        Set<String> keys = new HashSet<String>();
        for (ManagedObjectReference m : serviceContent.values()) {
            keys.add(key(m));
        }
        return keys;
    }

    private Object stored(String key, String name) {
        Map<String, Object> props = entities.get(key);
        return props == null ? null : props.get(name);
    }

    private static List<String> keys(Object value) {
        List<String> keys = new ArrayList<String>();
        if (value instanceof ManagedObjectReference) {
            keys.add(key((ManagedObjectReference) value));
        } else if (value instanceof ArrayOfManagedObjectReference) {
            for (ManagedObjectReference m : ((ArrayOfManagedObjectReference) value).getManagedObjectReference()) {
                keys.add(key(m));
            }
        }
        return keys;
    }

    // The entities directly containing an entity: its parent (or vApp), a vApp's VM folder, a VM's resource pool and host.
    private List<String> containers(String key) {
        List<String> result = new ArrayList<String>();
        result.addAll(keys(stored(key, "parent")));
        result.addAll(keys(stored(key, "parentVApp")));
        result.addAll(keys(stored(key, "parentFolder")));
        if ("VirtualMachine".equals(type(key))) {
            result.addAll(keys(stored(key, "resourcePool")));
            Object runtime = stored(key, "runtime");
            if (runtime instanceof VirtualMachineRuntimeInfo) {
                result.addAll(keys(((VirtualMachineRuntimeInfo) runtime).getHost()));
            }
        }
        return result;
    }

    private boolean isUnder(String key, String ancestor) {
        Set<String> seen = new HashSet<String>();
        List<String> todo = new ArrayList<String>(containers(key));
        while (!todo.isEmpty()) {
            String k = todo.remove(0);
            if (k.equals(ancestor)) {
                return true;
            }
            if (seen.add(k)) {
                todo.addAll(containers(k));
            }
        }
        return false;
    }

    // The entities an inventory path steps into from an entity.
    private List<String> children(String key) {
        String type = type(key);
        List<String> result = new ArrayList<String>();
        for (String name : new String[] { "childEntity", "vmFolder", "hostFolder", "datastoreFolder", "networkFolder" }) {
            result.addAll(keys(stored(key, name)));
        }
        if (isA(type, "ComputeResource")) {
            result.addAll(keys(stored(key, "host")));
        }
        if (isA(type, "ComputeResource") || isA(type, "ResourcePool")) {
            result.addAll(keys(stored(key, "resourcePool")));
        }
        if ("VirtualApp".equals(type)) {
            result.addAll(keys(stored(key, "vm")));
        }
        return result;
    }

    // ---- properties, stored and computed

    private Object property(String key, String name, String user) {
        String type = type(key);
        if ("availableField".equals(name) && isA(type, "ExtensibleManagedObject")) {
            ArrayOfCustomFieldDef defs = new ArrayOfCustomFieldDef();
            for (CustomFieldDef def : fieldDefs) {
                if (def.getManagedObjectType() == null || isA(type, def.getManagedObjectType())) {
                    defs.getCustomFieldDef().add(def);
                }
            }
            return defs;
        }
        // Every permission counts for its entity and all entities below it, and principals match
        // only by name. vCenter honours a permission's propagate flag and group principals, which
        // this stub does not model.
        if ("effectiveRole".equals(name) && isA(type, "ManagedEntity")) {
            ArrayOfInt ids = new ArrayOfInt();
            for (String[] p : permissions) {
                if (p[1].equalsIgnoreCase(user) && (p[0].equals(key) || isUnder(key, p[0]))
                        && !ids.getInt().contains(Integer.valueOf(p[2]))) {
                    ids.getInt().add(Integer.valueOf(p[2]));
                }
            }
            return ids;
        }
        if ("roleList".equals(name) && "AuthorizationManager".equals(type)) {
            ArrayOfAuthorizationRole list = new ArrayOfAuthorizationRole();
            list.getAuthorizationRole().addAll(roles);
            return list;
        }
        // This VM summary holds only vm, runtime and customValue, and the host summary below holds
        // only host and config.product. vCenter fills more members, such as config, guest and
        // quickStats, which stay null here.
        if ("summary".equals(name) && "VirtualMachine".equals(type)) {
            VirtualMachineSummary summary = new VirtualMachineSummary();
            summary.setVm(mor(key));
            summary.setRuntime((VirtualMachineRuntimeInfo) stored(key, "runtime"));
            for (Map.Entry<String, String> cv : customValues.get(key).entrySet()) {
                CustomFieldDef def = fieldDef(cv.getKey(), type);
                if (def != null) {
                    CustomFieldStringValue value = new CustomFieldStringValue();
                    value.setKey(def.getKey());
                    value.setValue(cv.getValue());
                    summary.getCustomValue().add(value);
                }
            }
            return summary;
        }
        if ("summary".equals(name) && "HostSystem".equals(type)) {
            HostListSummary summary = new HostListSummary();
            summary.setHost(mor(key));
            HostConfigSummary config = new HostConfigSummary();
            Object hostConfig = stored(key, "config");
            if (hostConfig instanceof HostConfigInfo) {
                config.setProduct(((HostConfigInfo) hostConfig).getProduct());
            }
            summary.setConfig(config);
            return summary;
        }
        return stored(key, name);
    }

    private List<String> propertyNames(String key) {
        List<String> names = new ArrayList<String>();
        if (entities.containsKey(key)) {
            names.addAll(entities.get(key).keySet());
            names.add("availableField");
            names.add("effectiveRole");
            if ("VirtualMachine".equals(type(key)) || "HostSystem".equals(type(key))) {
                names.add("summary");
            }
        } else if ("AuthorizationManager".equals(type(key))) {
            names.add("roleList");
        }
        return names;
    }

    private CustomFieldDef fieldDef(String name, String type) {
        for (CustomFieldDef def : fieldDefs) {
            if (def.getName().equals(name)
                    && (def.getManagedObjectType() == null || type == null || isA(type, def.getManagedObjectType()))) {
                return def;
            }
        }
        return null;
    }

    // ---- operations

    synchronized ServiceContent serviceContent() {
        // Only seven ServiceContent members are set. vCenter's ServiceContent also carries members
        // such as about and viewManager, which stay null in this stub.
        ServiceContent sc = new ServiceContent();
        sc.setRootFolder(serviceContent.get("rootFolder"));
        sc.setPropertyCollector(serviceContent.get("propertyCollector"));
        sc.setSearchIndex(serviceContent.get("searchIndex"));
        sc.setSessionManager(serviceContent.get("sessionManager"));
        sc.setAuthorizationManager(serviceContent.get("authorizationManager"));
        sc.setCustomFieldsManager(serviceContent.get("customFieldsManager"));
        sc.setEventManager(serviceContent.get("eventManager"));
        return sc;
    }

    synchronized RetrieveResult retrieve(List<PropertyFilterSpec> specSet, String user)
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        List<ObjectContent> objects = new ArrayList<ObjectContent>();
        for (PropertyFilterSpec spec : specSet) {
            Map<String, TraversalSpec> named = new HashMap<String, TraversalSpec>();
            for (ObjectSpec os : spec.getObjectSet()) {
                collectNamed(os.getSelectSet(), named);
            }
            Set<String> found = new LinkedHashSet<String>();
            Set<String> visited = new HashSet<String>();
            for (ObjectSpec os : spec.getObjectSet()) {
                String start = key(os.getObj());
                if (!entities.containsKey(start) && !managerKeys().contains(start)) {
                    throw new RuntimeFaultFaultMsg("ManagedObjectNotFound: " + start);
                }
                walk(start, Boolean.TRUE.equals(os.isSkip()), os.getSelectSet(), named, found, visited, user);
            }
            for (String key : found) {
                Set<String> names = new LinkedHashSet<String>();
                boolean matched = false;
                for (PropertySpec ps : spec.getPropSet()) {
                    if (isA(type(key), ps.getType())) {
                        matched = true;
                        if (Boolean.TRUE.equals(ps.isAll())) {
                            names.addAll(propertyNames(key));
                        } else {
                            for (String path : ps.getPathSet()) {
                                // vCenter accepts nested property paths such as config.uuid, but
                                // this stub faults on any dotted path.
                                if (path.contains(".")) {
                                    throw new InvalidPropertyFaultMsg("InvalidProperty: the stand-in serves top-level properties only: " + path);
                                }
                                names.add(path);
                            }
                        }
                    }
                }
                if (!matched) {
                    continue;
                }
                ObjectContent oc = new ObjectContent();
                oc.setObj(mor(key));
                for (String name : names) {
                    Object value = property(key, name, user);
                    if (value != null) {
                        DynamicProperty dp = new DynamicProperty();
                        dp.setName(name);
                        dp.setVal(value);
                        oc.getPropSet().add(dp);
                    }
                }
                objects.add(oc);
            }
        }
        if (objects.isEmpty()) {
            return null;
        }
        // No token is ever set, so all matches come back in one result. vCenter may page large
        // results through a token and ContinueRetrievePropertiesEx.
        RetrieveResult result = new RetrieveResult();
        result.getObjects().addAll(objects);
        return result;
    }

    private static void collectNamed(List<SelectionSpec> specs, Map<String, TraversalSpec> named) {
        for (SelectionSpec s : specs) {
            if (s instanceof TraversalSpec && !named.containsValue(s)) {
                if (s.getName() != null) {
                    named.put(s.getName(), (TraversalSpec) s);
                }
                collectNamed(((TraversalSpec) s).getSelectSet(), named);
            }
        }
    }

    private void walk(String key, boolean skip, List<SelectionSpec> selectSet, Map<String, TraversalSpec> named,
            Set<String> found, Set<String> visited, String user) {
        if (!skip) {
            found.add(key);
        }
        for (SelectionSpec s : selectSet) {
            TraversalSpec ts = s instanceof TraversalSpec ? (TraversalSpec) s : named.get(s.getName());
            if (ts == null || !isA(type(key), ts.getType())) {
                continue;
            }
            for (String child : keys(property(key, ts.getPath(), user))) {
                if (entities.containsKey(child) && visited.add(child + "#" + System.identityHashCode(ts))) {
                    walk(child, Boolean.TRUE.equals(ts.isSkip()), ts.getSelectSet(), named, found, visited, user);
                }
            }
        }
    }

    synchronized ManagedObjectReference findByInventoryPath(String path) {
        String current = key(serviceContent.get("rootFolder"));
        String trimmed = path.startsWith("/") ? path.substring(1) : path;
        if (trimmed.isEmpty()) {
            return null;
        }
        for (String segment : trimmed.split("/")) {
            String next = null;
            for (String child : children(current)) {
                if (segment.equals(stored(child, "name"))) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            current = next;
        }
        return mor(current);
    }

    synchronized List<ManagedObjectReference> findAllByUuid(ManagedObjectReference datacenter, String uuid,
            boolean vmSearch, boolean instanceUuid) {
        List<ManagedObjectReference> result = new ArrayList<ManagedObjectReference>();
        for (String key : entities.keySet()) {
            Object config = stored(key, "config");
            // A host search (vmSearch false) never matches here, so it always gives an empty list.
            // vCenter's SearchIndex looks for hosts by hardware UUID in that case.
            if (vmSearch && config instanceof VirtualMachineConfigInfo
                    && (datacenter == null || isUnder(key, key(datacenter)))) {
                VirtualMachineConfigInfo vm = (VirtualMachineConfigInfo) config;
                String value = instanceUuid ? vm.getInstanceUuid() : vm.getUuid();
                if (value != null && value.equalsIgnoreCase(uuid)) {
                    result.add(mor(key));
                }
            }
        }
        return result;
    }

    /**
     * Only eventTypeId, time and entity are applied. Other EventFilterSpec members, such as
     * userName, category or maxCount, are ignored here, unlike in vCenter.
     */
    synchronized List<Event> queryEvents(EventFilterSpec filter) {
        List<Event> result = new ArrayList<Event>();
        for (Event event : events) {
            String typeId = event instanceof ExtendedEvent ? ((ExtendedEvent) event).getEventTypeId()
                    : "vim.event." + event.getClass().getSimpleName();
            if (!filter.getEventTypeId().isEmpty() && !filter.getEventTypeId().contains(typeId)) {
                continue;
            }
            EventFilterSpecByTime time = filter.getTime();
            if (time != null && ((time.getBeginTime() != null && event.getCreatedTime().compare(time.getBeginTime()) < 0)
                    || (time.getEndTime() != null && event.getCreatedTime().compare(time.getEndTime()) > 0))) {
                continue;
            }
            if (filter.getEntity() != null && !concerns(event, filter.getEntity())) {
                continue;
            }
            result.add(event);
        }
        return result;
    }

    private boolean concerns(Event event, EventFilterSpecByEntity byEntity) {
        String entity = key(byEntity.getEntity());
        List<String> related = new ArrayList<String>();
        if (event.getVm() != null && event.getVm().getVm() != null) {
            related.add(key(event.getVm().getVm()));
        }
        if (event instanceof ExtendedEvent && ((ExtendedEvent) event).getManagedObject() != null) {
            related.add(key(((ExtendedEvent) event).getManagedObject()));
        }
        EventFilterSpecRecursionOption recursion = byEntity.getRecursion() == null ? EventFilterSpecRecursionOption.ALL
                : byEntity.getRecursion();
        for (String r : related) {
            if (r.equals(entity)
                    || (recursion == EventFilterSpecRecursionOption.CHILDREN && containers(r).contains(entity))
                    || (recursion == EventFilterSpecRecursionOption.ALL && isUnder(r, entity))) {
                return true;
            }
        }
        return false;
    }

    synchronized CustomFieldDef addCustomFieldDef(String name, String moType) throws DuplicateNameFaultMsg {
        for (CustomFieldDef def : fieldDefs) {
            if (def.getName().equals(name) && (def.getManagedObjectType() == null || moType == null
                    || def.getManagedObjectType().equals(moType))) {
                throw new DuplicateNameFaultMsg("DuplicateName: the name '" + name + "' already exists");
            }
        }
        return newFieldDef(name, moType);
    }

    private CustomFieldDef newFieldDef(String name, String moType) {
        int key = 100;
        for (CustomFieldDef def : fieldDefs) {
            key = Math.max(key, def.getKey());
        }
        CustomFieldDef def = new CustomFieldDef();
        def.setKey(key + 1);
        def.setName(name);
        def.setManagedObjectType(moType);
        fieldDefs.add(def);
        return def;
    }

    synchronized void setCustomValue(ManagedObjectReference entity, String name, String value) throws RuntimeFaultFaultMsg {
        String key = key(entity);
        if (!entities.containsKey(key)) {
            throw new RuntimeFaultFaultMsg("ManagedObjectNotFound: " + key);
        }
        if (fieldDef(name, type(key)) == null) {
            newFieldDef(name, null);
        }
        customValues.get(key).put(name, value);
    }

    synchronized UserSession login(String userName, String password) throws InvalidLoginFaultMsg {
        if (userName == null || password == null || !password.equals(passwords.get(userName))) {
            throw new InvalidLoginFaultMsg("InvalidLogin: Cannot complete login due to an incorrect user name or password.");
        }
        UserSession session = new UserSession();
        session.setKey(UUID.randomUUID().toString());
        session.setUserName(userName);
        sessions.put(session.getKey(), userName);
        return session;
    }

    synchronized void logout(String sessionKey) {
        sessions.remove(sessionKey);
    }

    synchronized String userOfSession(String sessionKey) {
        return sessions.get(sessionKey);
    }
}
