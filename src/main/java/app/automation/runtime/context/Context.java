package app.automation.runtime.context;

/**
 * The running program's view of the rules, in which a rule's nodes are gathered.
 */
public class Context {
}
