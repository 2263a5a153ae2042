package com.quavivex.wenote.manager.event;

/**
 * 笔记变化事件
 *
 */
public class NoteChangeEvent {
}
