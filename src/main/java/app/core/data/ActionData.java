package app.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The run data of an event: its variables by name (user name, bits amount, message text ...),
 * which VariableResolver puts into texts as $name.
 */
public class ActionData {

    /** Names of the variables that the program's events carry. */
    public static final String USER = "user";
    public static final String MESSAGE = "message";
    public static final String BITS = "bits";
    public static final String SUB_TYPE = "subType";
    public static final String TIER = "tier";
    public static final String SCENE = "scene";
    public static final String STATE_ID = "stateId";
    public static final String VALUE = "value";

    /** The variables a text can name, in the order menus offer them. */
    public static final String[] VARIABLES = {USER, MESSAGE, BITS, SUB_TYPE, TIER, SCENE, STATE_ID, VALUE};

    private final Map<String, String> variables = new LinkedHashMap<>();

    public final ActionData put(String name, String value) {
        variables.put(name, value);
        return this;
    }

    /** The variable's value, or null when the event has none of that name. */
    public final String get(String name) {
        return variables.get(name);
    }

    public final Map<String, String> getVariables() {
        return variables;
    }
}
