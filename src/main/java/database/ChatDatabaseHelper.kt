/*
 * Stores chats and their messages in two SQLite tables and rebuilds the objects the chat screens
 * use. Each chat row holds a title, an optional image link, a bot name and an opening message, and
 * its messages point back to it through chat_id. Reads run one query for the chat list and then,
 * through getChat, one query for each chat's row and another for its messages. Writes insert a
 * chat, append messages, rename the chat or delete the chat together with its messages.
 */
package database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.norrania.studi.data.ChatModel
import com.norrania.studi.data.Messages

/**
 * The saved chats and their messages ("chats.db"). A chat starts titled "New Chat" until the
 * chat screen gives it the first visible message as its title.
 */
class ChatDatabaseHelper(
    context: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, name, factory, version) {

    /**
     * The messages table points to a chat only by the value in chat_id, with no foreign key, so
     * deleteChat has to clear messages itself. The flags are stored as INTEGER 0 or 1.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE chats (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, " +
                "img_link TEXT, bot_name TEXT, initial_message TEXT)"
        )
        db.execSQL(
            "CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, chat_id INTEGER NOT NULL, " +
                "text TEXT NOT NULL, image_path TEXT, image_path2 TEXT, is_sent_by_user INTEGER NOT NULL, " +
                "is_hidden INTEGER NOT NULL, is_text_hidden INTEGER NOT NULL)"
        )
    }

    /**
     * Any version change drops both tables and builds them again empty, so every saved chat and
     * message is lost on upgrade.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS messages")
        db.execSQL("DROP TABLE IF EXISTS chats")
        onCreate(db)
    }

    /**
     * Returns the new chat's row id, or -1 if the insert fails. The title stays "New Chat" until
     * updateTitle replaces it.
     */
    fun createChat(imgLink: String?, botName: String?, initialMessage: String?): Long {
        val values = ContentValues().apply {
            put("title", "New Chat")
            put("img_link", imgLink)
            put("bot_name", botName)
            put("initial_message", initialMessage)
        }
        return writableDatabase.insert("chats", null, values)
    }

    fun getChat(chatId: Long): ChatModel? {
        readableDatabase.rawQuery(
            "SELECT id, title, img_link, bot_name, initial_message FROM chats WHERE id = ?",
            arrayOf(chatId.toString())
        ).use { c ->
            if (!c.moveToFirst()) return null
            // Columns are read by position in the SELECT order above. The message list comes from
            // a second query run while this cursor is still open.
            return ChatModel(c.getLong(0), c.getString(1), getMessages(chatId), c.getString(2), c.getString(3), c.getString(4))
        }
    }

    /**
     * Same result as getChat, under another name.
     */
    fun getChatModel(chatId: Long): ChatModel? = getChat(chatId)

    fun getChatById(chatId: Long): ChatModel? = getChat(chatId)

    // Newest chat first.
    fun getAllChats(): List<ChatModel> {
        val ids = ArrayList<Long>()
        // Collects the ids first and closes the cursor before getChat opens its own queries. Each
        // chat therefore costs two further queries.
        readableDatabase.rawQuery("SELECT id FROM chats ORDER BY id DESC", null).use { c ->
            while (c.moveToNext()) ids.add(c.getLong(0))
        }
        // mapNotNull drops any id whose row has gone by the time getChat runs.
        return ids.mapNotNull { getChat(it) }
    }

    private fun getMessages(chatId: Long): List<Messages> {
        val list = ArrayList<Messages>()
        // ORDER BY id returns messages in insertion order, because AUTOINCREMENT ids only grow.
        readableDatabase.rawQuery(
            "SELECT id, chat_id, text, image_path, image_path2, is_sent_by_user, is_hidden, is_text_hidden " +
                "FROM messages WHERE chat_id = ? ORDER BY id",
            arrayOf(chatId.toString())
        ).use { c ->
            while (c.moveToNext()) {
                // Turns the stored 0 or 1 back into a Boolean, where any nonzero value counts as
                // true.
                list.add(
                    Messages(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getInt(5) != 0, c.getInt(6) != 0, c.getInt(7) != 0)
                )
            }
        }
        return list
    }

    /**
     * With only chatId and text, the defaults store a visible message from the user with no
     * images. Returns the new row id, or -1 on failure.
     */
    fun addMessage(
        chatId: Long,
        text: String,
        imagePath: String? = null,
        imagePath2: String? = null,
        isSentByUser: Boolean = true,
        isHidden: Boolean = false,
        isTextHidden: Boolean = false
    ): Long {
        val values = ContentValues().apply {
            put("chat_id", chatId)
            put("text", text)
            put("image_path", imagePath)
            put("image_path2", imagePath2)
            put("is_sent_by_user", if (isSentByUser) 1 else 0)
            put("is_hidden", if (isHidden) 1 else 0)
            put("is_text_hidden", if (isTextHidden) 1 else 0)
        }
        return writableDatabase.insert("messages", null, values)
    }

    fun insertMessage(
        chatId: Long,
        text: String,
        imagePath: String?,
        imagePath2: String?,
        isSentByUser: Boolean,
        isHidden: Boolean,
        isTextHidden: Boolean
    ): Long = addMessage(chatId, text, imagePath, imagePath2, isSentByUser, isHidden, isTextHidden)

    /**
     * If no chat has this id, the update changes no rows and nothing reports it.
     */
    fun updateTitle(chatId: Long, title: String) {
        val values = ContentValues().apply { put("title", title) }
        writableDatabase.update("chats", values, "id = ?", arrayOf(chatId.toString()))
    }

    /**
     * Messages go first, then the chat row. Deleting an id that does not exist removes nothing.
     */
    fun deleteChat(chatId: Long) {
        val db = writableDatabase
        db.delete("messages", "chat_id = ?", arrayOf(chatId.toString()))
        db.delete("chats", "id = ?", arrayOf(chatId.toString()))
    }
}
