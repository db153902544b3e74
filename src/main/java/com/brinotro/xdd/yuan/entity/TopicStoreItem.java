/*
 * TopicStoreItem is a named topic store entry that inherits everything from AbstractStoreItem.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

@NamedTypeAnnotation(name = "topic_store_item")
public class TopicStoreItem extends AbstractStoreItem {
}
