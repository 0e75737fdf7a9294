package com.RalriMex.fragments;

import com.RalriMex.ChatFiles.ChatFragment1;

/**
 * The chat tab of OrderDetailsConsumer. It is the full order chat: OrderDetailsConsumer gives it
 * the arguments "circleId" (the order guid) and "IsFromOrderDetailsChat", and finds it again
 * through instanceof ChatFragment1 to send picked files.
 */
public class ChatFragment extends ChatFragment1 {

    public ChatFragment() {
    }
}
