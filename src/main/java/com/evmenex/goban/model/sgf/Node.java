/*
 * Holds one node of an SGF game tree: an ordered list of properties and an ordered list of child
 * nodes. The parent is held only through a weak reference, while children are held strongly.
 */
package com.evmenex.goban.model.sgf;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Node {

    // このノードの親ノードの参照です。
    private WeakReference<Node> mParent;

    // 子ノードのリストです。順序はSGFの記述順そのままになります。
    private List<Node> mChildren = new ArrayList<>();

    // このノードのプロパティのリストです。
    private List<Property> mProperties = new ArrayList<>();

    /**
     * コンストラクタです。
     * このノード自身の親ノードを内部に保持します。
     * ルートノードは親ノードが存在しません。
     * @param parent 親ノードです。
     */
    Node(Node parent) {
        // The root is built with null, so getParent returns null for it. For any other node,
        // getParent returns null once the parent is no longer strongly reachable.
        mParent = new WeakReference<>(parent);
    }

    /**
     * 子ノードを作成してリストの最後に追加します。
     * @return 作成したノードです。
     */
    public Node createChildNode() {
        Node node = new Node(this);
        // Children keep the order in which they were created, and Reader follows index 0 as the
        // main line.
        mChildren.add(node);

        return node;
    }

    /**
     * このノードの子ノードリストから指定のノードを削除します。
     * @param node 子ノードから削除したいノードです。
     */
    public void removeChildNode(Node node) {
        // List.remove uses equals, which Node does not override here, so only that same instance
        // is removed, at its first occurrence. The removed node still refers to this node as its
        // parent.
        mChildren.remove(node);
    }

    /**
     * このノードの子ノードをすべて削除します。
     */
    public void removeAllChildNodes() {
        mChildren.clear();
    }

    /**
     * プロパティを作成します。
     * @param name プロパティのnameです。
     * @param value プロパティのvalueです。
     * @return 作成したプロパティのインスタンスです。
     */
    public Property createProperty(final String name, final String value) {
        Property property = new Property();
        // The property is added to the list before its name and value are set.
        mProperties.add(property);
        property.setName(name);
        property.setValue(value);
        return property;
    }

    /**
     * プロパティを削除します。
     * @param property 削除したいプロパティです。
     */
    public void removeProperty(Property property) {
        mProperties.remove(property);
    }

    /**
     * このノードのプロパティをすべて削除します。
     */
    public void removeAllProperties() {
        mProperties.clear();
    }

    public List<Property> getProperties() {
        // The live list is returned, so callers that add to it or remove from it change this node.
        return mProperties;
    }

    /**
     * このノードの親ノードを取得します。
     * 親ノードがない場合はnullを返します。
     * @return 親ノードです。
     */
    public Node getParent() {
        return mParent.get();
    }

    /**
     * このノードの子ノードをすべて取得します。
     * @return 子ノードのリストです。
     */
    public List<Node> getChildren() {
        return mChildren;
    }
}
