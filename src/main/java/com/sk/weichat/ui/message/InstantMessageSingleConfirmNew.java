package com.sk.weichat.ui.message;

import android.widget.PopupWindow;

/**
 * The forward confirmation popup. GroupShareChatMessageActivity only dismisses it; nothing creates it here.
 */
public class InstantMessageSingleConfirmNew extends PopupWindow {
}
