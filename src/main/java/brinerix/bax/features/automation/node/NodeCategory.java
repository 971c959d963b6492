/*
 * Kinds of node type, used by the registry to filter types.
 */
package brinerix.bax.features.automation.node;

public enum NodeCategory {
    TRIGGER, ACTION, FLOW
}
