/*
 * Pairs a list of chat message entities with a timestamp that is held as a String.
 */
package Utils;

import com.RalriMex.model.ChatMessageEntity;

import java.util.List;

public class ChatMessagesResponse {

    public List<ChatMessageEntity> ReceiveChats;
    public String CurrentTimeStamp;

}
