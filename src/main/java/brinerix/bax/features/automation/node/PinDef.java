package brinerix.bax.features.automation.node;

import imgui.extension.nodeditor.flag.NodeEditorPinKind;

/**
 * describes a pin on a node type.
 * @param offsetId pin offset within the node
 * @param name pin name
 * @param kind 0 for input, 1 for output
 */
public record PinDef(int offsetId, String name, int kind) {
    /**
     * Kind 0 marks an input pin.
     */
    public static PinDef input(int offsetId, String name) {
        return new PinDef(offsetId, name, NodeEditorPinKind.Input);
    }
    /**
     * Kind 1 marks an output pin.
     */
    public static PinDef output(int offsetId, String name) {
        return new PinDef(offsetId, name, NodeEditorPinKind.Output);
    }
}
