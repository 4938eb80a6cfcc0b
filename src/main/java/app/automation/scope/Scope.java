package app.automation.scope;

/**
 * A part of the rules, in which a rule's nodes are gathered.
 */
public class Scope {
}
