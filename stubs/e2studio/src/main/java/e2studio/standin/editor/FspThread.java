/*
 * Stand-in for the vendor IDE's UI (e2 studio): a thread of the FSP configuration, with the
 * properties its "Settings" tab edits and the stacks added to it.
 */
package e2studio.standin.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FspThread {

	/**
	 * A row of the Settings tab: its label, the key it is saved under, the choices of a combo (none: free text).
	 */
	public record Property(String label, String key, String... choices) {
	}

	public static final List<Property> PROPERTIES = List.of(
			new Property("Name", "name"), //$NON-NLS-1$ //$NON-NLS-2$
			new Property("Symbol", "symbol"), //$NON-NLS-1$ //$NON-NLS-2$
			new Property("Priority", "priority"), //$NON-NLS-1$ //$NON-NLS-2$
			new Property("Memory Allocation", "memory", "Static", "Dynamic")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final Map<String, String> values = new HashMap<>();
	private final List<String> stacks = new ArrayList<>();

	public FspThread(String name, String symbol) {
		values.put("name", name); //$NON-NLS-1$
		values.put("symbol", symbol); //$NON-NLS-1$
		values.put("priority", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		values.put("memory", "Static"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String get(String key) {
		return values.getOrDefault(key, ""); //$NON-NLS-1$
	}

	public void set(String key, String value) {
		values.put(key, value);
	}

	public String getName() {
		return get("name"); //$NON-NLS-1$
	}

	public List<String> getStacks() {
		return stacks;
	}
}
