/*
 * Keeps scenes in a NodeList, with the top scene at its last node.
 */
package unnamed;

public final class SceneStack {
    public NodeList stack = new NodeList();

    public final Scene top() {
        return stack.last;
    }

    /**
     * Always removes at least one scene, then stops when the top has the given code or the stack
     * is empty.
     */
    public final void popUntilCode(int code) {
        do {
            stack.removeLast();
        } while (top() != null && top().code != code);
    }

    public final void push(Scene scene) {
        stack.addNode(scene);
    }

    public final void pop() {
        stack.removeLast();
    }

    public final void popToRoot() {
        popUntilCode(0);
    }
}
