/*
 * Builds and parses the binary packets of the messaging protocol for one MrimAccount: outgoing
 * requests are serialized into DataBuffer payloads, and incoming packets are dispatched by command
 * code in handlePacket. Every packet goes through buildPacket, which puts a 44-byte header with
 * the shared sequence counter in front of the payload. Requests that expect an answer are queued
 * in the PacketQueue under that same sequence value, and handleReply, handleMessage or the 4124
 * and 4133 branches find them again by the number echoed in the reply header. connect opens a
 * first socket, onRedirect replaces it with a PacketReader, sendHello marks the link ready, the
 * 4098 reply triggers the login packet, and the 4151 contact list sets loggedIn. File transfers
 * keep their current FileSender and FileReceiver in chatSession and multiChat, and all call
 * packets share the callId field.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.AgentRuntime;
import agent.mail.AppStats;
import agent.mail.ProfileRef;
import agent.mail.R;
import agent.mail.instantmessanger.AvatarLoader;
import agent.mail.instantmessanger.BaseEntity;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.ContactItem;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.mrim.activities.smileys.SmileyTranslator;
import agent.mail.instantmessanger.mrim.filetransfer.FileReceiver;
import agent.mail.instantmessanger.mrim.filetransfer.FileSender;
import agent.mail.instantmessanger.mrim.packets.MrimPacketWriter;
import agent.mail.instantmessanger.mrim.packets.NetworkStateUtils;
import agent.mail.instantmessanger.mrim.voicecalls.CallInfo;
import agent.mail.instantmessanger.search.SavedNameSearch;
import agent.mail.networking.ClientConnection;
import agent.mail.networking.NumberConnection;
import agent.mail.networking.PacketReader;
import agent.mail.util.Base64Codec;
import agent.mail.mailbox.crypto.Blowfish;
import agent.mail.util.DataBuffer;
import agent.mail.util.Md5;
import agent.mail.util.MiscUtils;
import agent.mail.util.c2dm.PushManager;
import agent.mail.util.c2dm.PushRequest;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * connectionState is 0 after reset, 1 after connect, 2 after markConnecting, 3 after onRedirect
 * and 4 after sendHello; only state 4 counts as connected. sequence restarts at 0 on every reset
 * and grows by one for each packet built, so a request queued in requests must capture the value
 * before the building call increments it.
 */
public class MrimProtocol extends BaseEntity {

    /**
     * Запросы, ожидающие ответа от сервера.
     */
    PacketQueue requests;

    public MrimProtocol(MrimAccount account) {
        /* Запоминаем учетную запись и создаем другие компоненты. */
        this.account = account;
        // The queue holds request objects keyed by the sequence number of the packet that carried
        // them; reply handlers remove them with pollByType or, for conference member lists, only
        // look at them with peekByType.
        requests = new PacketQueue();
        smileyParser = new SmileyTranslator();

        /* До API 7 флаги 0x880 не выставляем. */
        if (Build.VERSION.SDK_INT < 7) {
            // clientFlags starts at 2262 (0x8D6); clearing 0x880 leaves 0x056, that is 86, on API
            // levels below 7. The same mask is applied to contact feature bits in handlePacket and
            // readContacts, so bit 0x800 never reaches a contact on those devices.
            clientFlags &= ~0x880;
        }

        /* Получаем информацию о текущей операционной системе. */
        try {
            // SDK_INT and MANUFACTURER are read through reflection, and any Throwable along the
            // way sends control to the catch block, which builds both strings from fields that
            // need no reflection: the older string Build.VERSION.SDK instead of SDK_INT, and no
            // manufacturer entry. On success the strings look like "RELEASE: <release>;SDK_INT:
            // <level>;" and "MANUFACTURER: <name>;MODEL: <model>;PRODUCT: <product>;".
            Field SDK_INT2 = Build.VERSION.class.getDeclaredField("SDK_INT");
            SDK_INT2.setAccessible(true);
            Field MANUFACTURER = Build.class.getDeclaredField("MANUFACTURER");
            SDK_INT2.setAccessible(true);
            // Both strings are later sent in the login packet as unicode strings, extendedOsInfo
            // under tag 67 and osInfo under tag 68, and only for accounts that are not statistics
            // accounts.
            extendedOsInfo = "RELEASE: " + Build.VERSION.RELEASE + ";"
                    + "SDK_INT: " + (Integer) SDK_INT2.get(Build.VERSION.class) + ";";
            osInfo = "MANUFACTURER: " + ((String) MANUFACTURER.get(Build.class)) + ";"
                    + "MODEL: " + android.os.Build.MODEL + ";" + "PRODUCT: "
                    + Build.PRODUCT + ";";
            Log.i("MRIMProtocol", "extended mrim os statistic is available");
        } catch (Throwable e) {
            Log.i("MRIMProtocol", "extended mrim os statistic is NOT available");
            extendedOsInfo = "RELEASE: " + Build.VERSION.RELEASE + ";" + "SDK: "
                    + Build.VERSION.SDK + ";";
            osInfo = "MODEL: " + android.os.Build.MODEL + ";" + "PRODUCT: "
                    + Build.PRODUCT + ";";
        }
    }

    /**
     * Возвращает следующий идентификатор последовательности для высылаемых по сети пакетов.
     *
     * @return идентификатор последовательности
     */
    public final int getSequence() { return sequence; }

    /**
     * Запускает процесс установки соединения с сервером. Данная операция является
     * асинхронной.
     */
    final public void connect() {
        // Any state other than 0, including a half-open connection, is reset first; that closes
        // both connections, zeroes the sequence and marks the account offline, so connect can be
        // called again to start over.
        MrimAccount account = this.account;

        /* Если соединение уже есть, сбрасываем его. */
        if (connectionState != 0) {
            reset();
        }

        /* Запускаем соединение с указанным хостом и портом. */
        socket = new NumberConnection(socketHandler);
        // The first socket reports its events to socketHandler, and its host and port come from
        // account.getGroupName() and getGroupId(). State 1 is set as soon as the asynchronous
        // connect starts, not when it completes.
        socket.connect(account.getGroupName(), account.getGroupId());
        connectionState = 1;
    }

    /**
     * Немедленно закрывает соединение и повторно инициализирует текущее состояние.
     */
    final public void disconnect() { reset(); }

    /**
     * Only state 4, set by sendHello, counts as connected; methods that check this silently send
     * nothing otherwise.
     */
    public final boolean isConnected() { return connectionState == 4; }

    /**
     * Отправляет пакет 4196 с логином пользователя.
     *
     * @param userLogin  логин пользователя
     * @param anonymous  выбирает значение 5 вместо 20 в первом поле пакета
     * @param lastUpdate значение, передаваемое последним полем пакета
     */
    public final void sendAuthRequest(String userLogin, boolean anonymous, long lastUpdate) {
        // The first int is 5 for an anonymous request and 20 otherwise; the login follows as a
        // unicode string and lastUpdate as a long, and the packet goes out as command 4196.
        int statusFlags = anonymous ? 5 : 20;

        DataBuffer buffer = new DataBuffer();
        buffer.writeInt(statusFlags);
        buffer.writeUnicodeString(userLogin);
        buffer.writeLong(lastUpdate);

        // The payload buffer is recycled only after buildPacket has written it behind the header;
        // every sender in this class keeps that order.
        DataBuffer packet = buildPacket(sequence++, 4196, buffer);
        buffer.recycle();
        packet.sendTo(connection);
    }

    /**
     * Отправляет запрос поиска контакта по адресу электронной почты.
     *
     * @param email адрес электронной почты
     */
    public final void sendEmailSearch(String email) {
        // A leading int 0 precedes the login and domain pair; the request uses command 4137, the
        // same command sendProfileSearch uses for its criteria.
        DataBuffer buffer = new DataBuffer();
        buffer.writeInt(0);
        int at = email.indexOf('@');

        /* Помещаем в пакет логин и имя домена электронной почты. */
        buffer.writeString(email.substring(0, at));
        buffer.writeInt(1);
        buffer.writeString(email.substring(at + 1));

        DataBuffer packet = buildPacket(sequence++, 4137, buffer);
        buffer.recycle();
        packet.sendTo(connection);
    }

    /**
     * Отправляет запрос поиска контакта по параметрам анкеты.
     *
     * @param params параметры поиска контакта
     */
    public final void sendProfileSearch(SavedNameSearch params) {
        // Each non-empty criterion is written as an int tag followed by its value, and empty or
        // null fields are left out entirely, so a search with nothing filled in sends an empty
        // payload. Nick, name and surname go as unicode strings and the other fields as plain
        // strings. Birthday (tag 14) is written before birth month (tag 13), so tags are not in
        // ascending order.
        DataBuffer block = new DataBuffer();
        if (!TextUtils.isEmpty(params.nick)) {
            block.writeInt(2);
            block.writeUnicodeString(params.nick);
        }
        if (!TextUtils.isEmpty(params.name)) {
            block.writeInt(3);
            block.writeUnicodeString(params.name);
        }
        if (!TextUtils.isEmpty(params.surname)) {
            block.writeInt(4);
            block.writeUnicodeString(params.surname);
        }
        if (!TextUtils.isEmpty(params.gender)) {
            block.writeInt(5);
            block.writeString(params.gender);
        }
        if (!TextUtils.isEmpty(params.region)) {
            block.writeInt(11);
            block.writeString(params.region);
        }
        if (!TextUtils.isEmpty(params.birthday)) {
            block.writeInt(14);
            block.writeString(params.birthday);
        }
        if (!TextUtils.isEmpty(params.birthMonth)) {
            block.writeInt(13);
            block.writeString(params.birthMonth);
        }
        if (!TextUtils.isEmpty(params.ageFrom)) {
            block.writeInt(7);
            block.writeString(params.ageFrom);
        }
        if (!TextUtils.isEmpty(params.ageTo)) {
            block.writeInt(8);
            block.writeString(params.ageTo);
        }
        if (!TextUtils.isEmpty(params.zodiac)) {
            block.writeInt(12);
            block.writeString(params.zodiac);
        }
        // The online filter has no text field; a true flag becomes tag 9 with the string "1", and
        // false writes nothing.
        if (params.online) {
            block.writeInt(9);
            block.writeString("1");
        }

        DataBuffer packet = buildPacket(sequence++, 4137, block);
        block.recycle();
        packet.sendTo(connection);
    }

    /**
     * Закрытие указанного соединения.
     *
     * @param connection закрываемое соединение
     */
    private static void closeConnection(ClientConnection connection) {
        // Accepting null lets reset and onRedirect call this for whichever of the two connections
        // exists without checking first.
        if (connection != null) connection.disconnect();
    }

    /**
     * Сброс параметров соединения в первоначальное состояние.
     */
    final void reset() {
        // The state drops to 0 first so isConnected turns false before the connections are closed;
        // both references are then cleared, the sequence restarts at 0 for the next session, and
        // loggedIn is cleared so sendStatusChange sends nothing until a new contact list arrives.
        connectionState = 0;
        closeConnection(connection);
        connection = null;
        closeConnection(socket);
        socket = null;
        this.sequence = 0;
        account.markOffline();
        loggedIn = false;
    }

    /**
     * Освобождает передачу и прием файлов.
     */
    final void cancelPendingActions() {
        if (chatSession != null) {
            // The sender is cancelled before the account is told; a progress value of 0 goes to
            // account.onFileCancelledByPeer and any other value to the static
            // MrimAccount.cancelFileSender. The receiver is reported to the account before it is
            // cancelled, and both fields end as null.
            int direction = chatSession.getProgressPercent();
            chatSession.cancel();

            if (direction == 0) {
                account.onFileCancelledByPeer(chatSession);
            } else { MrimAccount.cancelFileSender(chatSession); }
            chatSession = null;
        }

        if (multiChat != null) {
            account.onFileReceiveCancelled(multiChat);
            multiChat.cancel();
            multiChat = null;
        }
    }

    /**
     * Отправляет контакту пакет сообщения с флагом 0x400 без текста.
     *
     * @param contact контакт
     */
    public final void sendContactInfoRequest(Contact contact) {
        DataBuffer buffer = new DataBuffer();
        // Same layout as the payload of sendContactMessage (flags, recipient id, text, trailing
        // int 0) with flags 1024 (0x400) and an int 0 in the text position; an incoming message
        // with bit 0x400 is routed by notifyMessage to queueContactCheck.
        buffer.writeInt(1024);
        buffer.writeString(contact.getId());
        buffer.writeInt(0);
        buffer.writeInt(0);

        DataBuffer packet = buildPacket(sequence++, 4104, buffer);
        buffer.recycle();
        packet.sendTo(connection);
    }

    /**
     * Отправляет зашифрованный запрос на добавление контакта ICQ.
     *
     * @param account           учетная запись ICQ, получающая ответ
     * @param contactLogin      логин контакта
     * @param contactGroupId    идентификатор группы
     * @param contactFlags      флаги контакта
     * @param searchFlags       флаги поиска
     * @param contactAuthFlags  флаги аутентификации контакта
     * @param contactAuthId     идентификатор аутентификации контакта
     * @param contactAuthString строка аутентификации контакта
     * @param encryptionKey     строка, из которой строится ключ шифрования
     * @throws IOException в случае ошибок при работе с буфером
     */
    public final void sendIcqContact(IcqAccount account, String contactLogin,
                                     String contactGroupId, int contactFlags, int searchFlags, String contactAuthFlags,
                                     int contactAuthId, String contactAuthString, String encryptionKey)
            throws IOException {
        /* Формируем данные на добавление контакта. */
        DataBuffer buffer = new DataBuffer();
        // The contact fields are serialized first, then padded and encrypted as one block, and
        // finally sent behind an int length; the MrimIcqContactPacket is queued under the current
        // sequence so the 4133 branch of handlePacket can match the encrypted reply.
        buffer.writeString(contactLogin);
        buffer.writeString(contactGroupId);
        buffer.writeInt(contactFlags);
        buffer.writeInt(searchFlags);
        buffer.writeString(contactAuthFlags);
        buffer.writeInt(contactAuthId);
        buffer.writeString(contactAuthString);

        /* Дополняем данные до размера, кратного 8. */
        int paddingSize = buffer.available() % 8;
        // Padding brings the length to a multiple of 8, the Blowfish block size. Each pad byte is
        // padding + index: 13 bytes leave a remainder of 5, padding is 3, and the bytes 3, 4 and 5
        // are appended for 16 in total. An already aligned buffer gets no padding at all.
        if (paddingSize != 0) {
            for (int index = 0, padding = 8 - paddingSize; index < padding; index++) {
                buffer.writeByte(padding + index);
            }
        }
        byte[] data = new byte[buffer.available()];
        buffer.readFully(data);
        buffer.recycle();

        /* Шифруем пакет на добавление контакта. */
        byte[] key = Md5.digest(encryptionKey);
        // The key is the 16-byte MD5 digest of encryptionKey and the data is encrypted in place.
        // The 4133 branch decrypts replies with the MD5 of account.getStatusText(), so a reply
        // decodes only if both strings give the same digest.
        Blowfish.encryptBlocks(key, key.length, data, data.length);
        // The request is queued with the sequence value before the sequence++ below, so the queued
        // entry and the packet carry the same number.
        requests.enqueue(new MrimIcqContactPacket(sequence, account));

        /* Формируем блок для отправки. */
        buffer = new DataBuffer();
        buffer.writeInt(data.length);
        buffer.writeBytes(data);
        DataBuffer packet = buildPacket(sequence++, 4132, buffer);
        buffer.recycle();
        packet.sendTo(connection);
    }

    /**
     * Отправляет на сервер запрос добавления контакта.
     *
     * @param flags         флаги контакта
     * @param requests      идентификатор группы
     * @param userId        логин контакта
     * @param userAlias     имя контакта
     * @param contactGroup  вторая строка блока авторизации
     * @throws IOException в случае ошибок при работе с буфером
     */
    public final void sendContactAction(int flags, int requests, String userId, String userAlias, String contactGroup)
            throws IOException {
        // In this class bit 0x80 marks conference entries: readContacts gives it to "@chat.agent"
        // logins and builds MrimContactGroup objects for them. Such requests are sent without a
        // queued MrimAddContactPacket, so handleReply finds nothing to match. The requests
        // parameter shadows the field, hence this.requests; the queued entry takes sequence before
        // buildContactRequest increments it.
        if ((flags & 0x80) == 0) {
            this.requests.enqueue(new MrimAddContactPacket(sequence, flags, requests, userId, userAlias));
        }
        DataBuffer header = buildContactRequest(flags, requests, userId, userAlias, contactGroup);
        header.sendTo(connection);
    }

    /**
     * Создание и отправка запроса на создание многопользовательского соединения.
     *
     * @param groupLogin    логин группы
     * @param inviteLogin   название конференции
     * @param excludedUsers список участников
     */
    public final void sendMultiChatCreate(String groupLogin, String inviteLogin, ArrayList excludedUsers) {
        // The LoginPacket captures the current sequence, which buildMultiChatRequest consumes
        // next, so the 4122 reply reaches case 8 of handleReply for exactly this request.
        LoginPacket packet = new LoginPacket(sequence, groupLogin, inviteLogin);

        packet.recipients.addAll(excludedUsers);

        /* Отмечаем, есть ли среди участников контакты ICQ. */
        for (Object object : excludedUsers) {
            if (((MrimContact2) object).isIcqContact()) {
                packet.encrypted = true;
                break;
            }
        }
        requests.enqueue(packet);

        DataBuffer buffer = buildMultiChatRequest(groupLogin, inviteLogin, excludedUsers);
        buffer.sendTo(connection);
    }

    /**
     * Отправляет запрос добавления конференции с флагом 128.
     *
     * @param userGroup  конференция
     */
    public final void sendContactAuthorization(MrimContactGroup userGroup) {
        // The request is queued before buildContactRequest takes the same sequence value; flags
        // 128 mark a conference entry, and a successful 4122 reply stores the returned int as the
        // group's rank in case 13 of handleReply. An IOException while building is swallowed,
        // leaving the queued request without a packet.
        requests.enqueue(new MrimAuthPacket(sequence, userGroup));
        try {
            DataBuffer buffer = buildContactRequest(128, 0, userGroup.getId(), userGroup.getTitle(), null);
            buffer.sendTo(connection);
        } catch (IOException e) { }
    }

    /**
     * Отправляет пакет 4249 с пустыми параметрами.
     */
    public final void sendContactListRequest() {
        // Three empty strings and an int 0 make up the payload of command 4249, the same command
        // sendPushRegistration uses with a real registration.
        DataBuffer buffer = new DataBuffer();
        buffer.writeString("");
        buffer.writeString("");
        buffer.writeString("");
        buffer.writeInt(0);

        DataBuffer packet = buildPacket(sequence++, 4249, buffer);
        buffer.recycle();
        packet.sendTo(connection);
    }

    /**
     * Отправка реквизитов регистрации приложения на push сервис для получения событий.
     */
    public final void sendPushRegistration() {
        String registrationId = PushManager.getRegistrationId();
        String args = PushManager.buildSettingsJson(account);

        DataBuffer buffer = new DataBuffer();
        // The second string joins the fixed prefix "android:" with the registration id; the
        // settings JSON from PushManager follows as a length-prefixed block.
        buffer.writeString("agent");
        buffer.writeString("android:" + registrationId);

        // The encoded block carries two leading bytes that are replaced by an int length: a
        // 10-byte encoding gives a 12-byte block, and the packet receives int 10 followed by those
        // 10 bytes. The trailing int 28800 is written as is.
        byte[] block = MiscUtils.toModifiedUtf8(args);

        /* Первые два байта (длину строки) пропускаем. */
        buffer.writeInt(block.length - 2);
        buffer.write(block, 2, block.length - 2);
        buffer.writeInt(28800);

        DataBuffer packet = buildPacket(sequence++, 4249, buffer);
        buffer.recycle();

        packet.sendTo(connection);
    }

    /**
     * Отправляет текстовое сообщение контакту с указанными флагами.
     *
     * @param contact контакт
     * @param text    текст сообщения
     * @param flags   флаги сообщения
     */
    private void sendContactMessage(Contact contact, String text, int flags) {
        DataBuffer buffer = new DataBuffer();
        buffer.writeInt(flags);
        buffer.writeString(contact.getId());

        /* Перекодируем смайлы для всех, кроме контактов ICQ. */
        if (contact.canInvite() || !(((MrimContact2) contact).isIcqContact())) {
            // canInvite() is tested first, so conference entries, which applyStatusResult treats
            // as MrimContactGroup, never reach the cast to MrimContact2; only contacts reporting
            // isIcqContact() keep their text unconverted.
            text = smileyParser.imToMrim(text);
        }

        buffer.writeUnicodeString(text);
        buffer.writeInt(0);

        // Command 4104 carries every outgoing message in this class: plain text, chat text,
        // encoded messages, the 0x400 info request, conference invites and buildMultiChatPacket
        // requests.
        DataBuffer packet = buildPacket(sequence++, 4104, buffer);
        buffer.recycle();
        packet.sendTo(connection);
    }

    /**
     * Отправляет запрос по конференции и ставит его в очередь ожидания ответа.
     *
     * @param contact конференция
     */
    public final void sendContactListUpdate(MrimContactGroup contact) {
        // The server's answer arrives as an incoming message, not as a reply packet: the code 2
        // branch of handleMessage peeks this ContactListPacket by message id and, in its case 9,
        // hands the member list to account.createRoom. Because the entry is only peeked, it stays
        // in the queue.
        int packetSeq = sequence;

        requests.enqueue(new ContactListPacket(packetSeq, contact));
        buildMultiChatPacket(contact).sendTo(connection);
    }

    /**
     * Отправляет запрос по конференции для указанного списка пользователей.
     *
     * @param conference конференция
     * @param users      список пользователей
     */
    public final void sendContactGroupUpdate(MrimContactGroup conference, ArrayList users) {
        /* Сохраняем в очереди запрос для соотнесения с ответом. */
        requests.enqueue(new ContactGroupPacket(sequence, conference.getId(), users));
        // Answered like sendContactListUpdate, but handleMessage's case 10 casts the entry to
        // ContactGroupPacket and calls account.updateGroupMembers.
        buildMultiChatPacket(conference).sendTo(connection);
    }

    /**
     * Отправляет приглашение пользователям в многопользовательское соединение.
     *
     * @param myLogin логин конференции
     * @param users   список приглашаемых пользователей
     * @param inplace выбирает код 3 вместо 8
     */
    public final void sendMultiChatInvite(String myLogin, ArrayList users, boolean inplace) {
        DataBuffer attributes = new DataBuffer();
        // Flags 4194304 (0x400000) are the bit handleMessage checks to route incoming conference
        // messages. The payload is the flags, the conference login, eight zero bytes and a nested
        // block with the code and a nested list made of a count and the logins. Code 3 or 8 picks
        // the variant, and handleMessage handles incoming codes 3 and 8 in one branch.
        attributes.writeInt(4194304);
        attributes.writeString(myLogin);
        attributes.writeZeros(8);

        DataBuffer niData = new DataBuffer();
        niData.writeInt(users.size());
        for (Object login : users) { niData.writeString((String) login); }

        DataBuffer niPacket = new DataBuffer();
        niPacket.writeInt(inplace ? 3 : 8);
        niPacket.writeNested(niData);
        niData.recycle();

        attributes.writeNested(niPacket);
        niPacket.recycle();

        DataBuffer packet = buildPacket(sequence++, 4104, attributes);
        attributes.recycle();
        packet.sendTo(connection);
    }

    /**
     * Отправляет на сервер запрос переименования конференции.
     *
     * @param contact  конференция
     * @param nickname новое название
     */
    public final void sendContactRename(MrimContactGroup contact, String nickname) {
        // The ContactRenamePacket is queued under the current sequence; in the 4124 branch, case
        // 11 stores the new nickname only when the result is 0 and otherwise posts the failure
        // string.
        requests.enqueue(new ContactRenamePacket(sequence, contact, nickname));

        DataBuffer buffer = new DataBuffer();
        // The record is item id, flags 128 (conference), int 0, conference login, new name as a
        // unicode string and a null string, the same field order as the other 4123 requests.
        buffer.writeInt(contact.getItemId());
        buffer.writeInt(128);
        buffer.writeInt(0);
        buffer.writeString(contact.getId());
        buffer.writeUnicodeString(nickname);
        buffer.writeString(null);

        DataBuffer packet = buildPacket(sequence++, 4123, buffer);
        buffer.recycle();
        packet.sendTo(connection);
    }

    /**
     * Отправляет на сервер запрос удаления конференции.
     *
     * @param contact удаляемая конференция
     */
    public final void sendContactRemove(MrimContactGroup contact) {
        // The int 1 takes the flags position; readContacts skips any entry whose flags have bit 1
        // set, and sendContactHide sets the same bit. A 4124 reply is handled by case 12, which
        // posts events 74, 250 and 43 on success.
        requests.enqueue(new ContactRemovePacket(sequence, contact));

        DataBuffer buffer = new DataBuffer();
        buffer.writeInt(contact.getItemId());
        buffer.writeInt(1);
        // The third field is the id of the conference's menuItem, where contact records carry
        // getServerStatus().
        buffer.writeInt(contact.menuItem.getItemId());
        buffer.writeString(contact.getId());
        buffer.writeUnicodeString(contact.getTitle());
        buffer.writeString(null);

        DataBuffer packet = buildPacket(sequence++, 4123, buffer);
        buffer.recycle();
        packet.sendTo(connection);
    }

    /**
     * Отправляет запрос по указанному логину.
     *
     * @param query логин
     */
    public final void sendSearchQuery(String query) { buildLookup(query).sendTo(connection); }

    public final void sendStatusChange(int newStatus) {
        // Status values without a case keep the wire value 1. Examples: newStatus 3 sends 2 with
        // "status_2", 2 sends 1 with "status_1", 4 sends 0x80000001 with no name, and 5, 6 and 9
        // all send 4. Nothing is sent unless connected and loggedIn, so a change made before the
        // 4151 contact list arrives is dropped.
        int status = 1;

        if (isConnected() && loggedIn) {
            DataBuffer buffer = new DataBuffer();
            DataBuffer packet;

            switch (newStatus) {
                case 1: status = 0; break;
                case 3: status = 2; break;
                case 4: status = 0x80000001; break;
                case 5: status = 4; break;
                case 6: status = 4; break;
                case 9: status = 4; break;
            }

            /* Помещаем в буфер новый статус. */
            buffer.writeInt(status);
            String s1;
            switch (newStatus) {
                case 1: s1 = "status_3"; break;
                case 2: s1 = "status_1"; break;
                case 3: s1 = "status_2"; break;
                case 5: s1 = "status_chat"; break;
                case 6: s1 = "status_dnd"; break;
                case 9: s1 = account.getStatusInfo().getName(); break;
                default: s1 = null;
            }
            buffer.writeString(s1);
            // Only status 9 sends the account's own status name and text; every other status sends
            // null there, and clientFlags close the record.
            buffer.writeUnicodeString(newStatus == 9 ? account.getStatusInfo()
                    .getText() : null);
            buffer.writeUnicodeString((String) null);
            buffer.writeInt(clientFlags);

            packet = buildPacket(sequence++, 4130, buffer);
            buffer.recycle();
            packet.sendTo(connection);
        }
    }

    /**
     * Отправляет сообщение указанному контакту.
     *
     * @param contact контакт
     * @param text    текст сообщения
     * @return событие отправленного сообщения
     */
    public final MrimEvent sendMessage(Contact contact, String text) {
        MrimEvent result = null;

        if (isConnected()) {
            // mySeq is taken before sendContactMessage increments sequence, so the returned event
            // carries the number its packet was sent with.
            int mySeq = sequence;
            sendContactMessage(contact, text, 0);
            // The timer message (what 1, with the event as object) fires after pingIntervalSec
            // seconds, for example 30000 ms after a 30-second interval from 4098; while
            // pingIntervalSec is still 0 it fires at once.
            result = new MrimEvent(1, 2, text, System.currentTimeMillis(), mySeq);

            /* Устанавливаем таймер, чтобы не висеть в ожидании ответа. */
            timerHandler.sendMessageDelayed(timerHandler.obtainMessage(1, result), pingIntervalSec * 1000);
        }

        return result;
    }

    /**
     * Отправляет сообщение указанному контакту в многопользовательское соединение.
     *
     * @param contact контакт
     * @param message текст сообщения
     */
    public final void sendChatText(MrimContact2 contact, String message) {
        if (isConnected()) {
            DataBuffer content = new DataBuffer();
            // The content is a count of 2 followed by the account login and the message, the same
            // count-then-strings shape notifyMessage decodes for flag 8. Flags 12 are 8 | 4, and
            // bit 4 is the one that makes handleMessage skip its acknowledgement. If readToEnd
            // throws, s stays null and null is sent as the text.
            content.writeInt(2);
            content.writeUnicodeString(account.getLogin());
            content.writeUnicodeString(message);

            String s = null;
            try { s = content.readToEnd(); } catch (IOException e) { }
            sendContactMessage(contact, s, 12);
            content.recycle();
        }
    }

    /**
     * Отправляет сообщение с флагами 0x4080 и постоянным блоком данных.
     *
     * @param contact контакт
     * @param message текст сообщения
     * @param text    текст для события сообщения
     * @return событие отправленного сообщения
     */
    public final MrimEvent sendEncodedMessage(Contact contact, String message, String text) {
        MrimEvent result = null;

        if (isConnected()) {
            int mySeq = sequence;
            byte[] payload = "eNptUsFugkAQJaYnE/9h0nOji6Kx+g29ND3uBXFBUgSDa3sw/lv7Cf7BalklWFCgaZtoSheMSY297Jt9M/PezmRLkiQ1SpI0xS7VZazaY7M4tJEh15sy7hNdR/lpqbYhI+V2inXHprRniQBh3TYtrGsD1R0TWkcKPKgDZ6h2Z7NKeYo1x3JcUdrFLukjbLiE2Aj3rAlBBVVvNo9kHuS0wPPE32p0XosuVU/t4t0FKzcb/7mdaIFFIr+fJU46LeXIC8zplnJpKdfbXTErfjLJ86Np9xU80WQ8Ut1+sZ6x3MZar4E1sdsewiPXoUSjlfI8WvCYe6EfwDba7hO2iTNYshh2bL1IPT853EDkhSyIIC34NE5YGC03PGRFvOPLbyZa+C72M7hTTat6P4GXNx4mDBZ8LWQ9j+9WgQ8faRh8+j5cvwrhzUF4XldhHrAvlhxAaKY/RxkBe3iPVjzhsPZ4fOjAgNJRp1ZTDWLT6jA3cSe1fDqolGdX4utkWSb9AlobC7Q="
                    .getBytes();

            DataBuffer packet = new DataBuffer();
            packet.writeInt(16512);
            packet.writeString(contact.getId());
            packet.writeUnicodeString(message);
            packet.writeInt(payload.length);
            packet.writeBytes(payload);

            DataBuffer block = buildPacket(sequence++, 4104, packet);
            packet.recycle();
            block.sendTo(connection);

            // The event uses the separate text argument rather than the sent message, is marked
            // read-only and, unlike sendMessage, gets no timeout timer.
            result = new MrimEvent(1, 2, text, System.currentTimeMillis(), mySeq);
            result.setReadOnly(true);
        }

        return result;
    }

    /**
     * Отправляет запрос на передачу файлов контакту.
     *
     * @param sender строка, добавляемая в конец описания
     */
    public final void sendStatusText(String sender) throws IOException {
        // The payload is the peer login, transfer id, total size and then an int length followed
        // by a block with the file list as a unicode string, a null string and the sender string.
        if (chatSession != null) {
            String recipientLogin = chatSession.getPeer().getId();
            int localInviteId = chatSession.getTransferId();
            int totalSize = chatSession.getTotalSize();
            String[] fileNames = chatSession.getFileNames();
            String[] fileSizes = chatSession.getFileSizes();

            DataBuffer buffer = new DataBuffer();
            buffer.writeString(recipientLogin);
            buffer.writeInt(localInviteId);
            buffer.writeInt(totalSize);

            StringBuilder builder = new StringBuilder();
            // The list is built from the last file to the first: names {"a.txt", "b.jpg"} with
            // sizes {"10", "20"} give "b.jpg;20;a.txt;10;". fileSizes must have at least as many
            // entries as fileNames.
            for (int index = fileNames.length; --index >= 0;) {
                builder.append(fileNames[index]).append(";").append(fileSizes[index]).append(';');
            }

            DataBuffer subPayload = new DataBuffer();
            subPayload.writeUnicodeString(builder.toString());
            subPayload.writeString((String) null);
            subPayload.writeString(sender);
            // The block length is written before the block itself, so the receiving side can skip
            // or read it as one unit.
            buffer.writeInt(subPayload.available());
            buffer.writeBuffer(subPayload);

            DataBuffer packet = buildPacket(sequence++, 4134, buffer);
            buffer.recycle();
            packet.sendTo(connection);
        }
    }

    /**
     * Отправляет пакет 4164 со списком передаваемых файлов.
     */
    public final void sendFileStart() throws IOException {
        // Command 4164 with the int 2: the incoming 4164 branch treats the same value 2 as a
        // packet carrying a proxy route. Four zero ints follow the file list and the null string.
        if (chatSession != null) {
            String recipientLogin = chatSession.getPeer().getId();
            int localInviteId = chatSession.getTransferId();

            String[] fileNames = chatSession.getFileNames();
            String[] fileSizes = chatSession.getFileSizes();

            DataBuffer buffer = new DataBuffer();
            buffer.writeString(recipientLogin);
            buffer.writeInt(localInviteId);
            buffer.writeInt(2);

            StringBuffer files = new StringBuffer();
            for (int index = fileNames.length; --index >= 0;) {
                files.append(fileNames[index]).append(";").append(fileSizes[index]).append(';');
            }
            buffer.writeUnicodeString(files.toString());

            buffer.writeString((String) null);
            buffer.writeInt(0);
            buffer.writeInt(0);
            buffer.writeInt(0);
            buffer.writeInt(0);

            DataBuffer packet = buildPacket(sequence++, 4164, buffer);
            buffer.recycle();
            packet.sendTo(connection);
        }
    }

    /**
     * Создает отправителя файлов для контакта и запускает его.
     *
     * @param contact        контакт
     * @param selectedFiles  передаваемые файлы
     */
    public final void startFileTransfer(MrimContact2 contact, LinkedHashMap selectedFiles) {
        // The transfer id combines two random ints, the first shifted left by 16 and ORed with the
        // second; the new FileSender takes the chatSession slot before it starts.
        chatSession = new FileSender(account, this, contact, MiscUtils.nextRandomInt() << 16 | MiscUtils.nextRandomInt(),
                selectedFiles);
        chatSession.start();
    }

    /**
     * Передает отправителя файлов учетной записи.
     *
     * @param sender      отправитель файлов
     */
    public final void attachFileSender(FileSender sender) {
        // These three methods only pass the sender to static MrimAccount methods; none of them
        // changes chatSession.
        MrimAccount.registerFileSender(sender);
    }

    /**
     * Передает отправителя файлов учетной записи вместе с кодом.
     *
     * @param fileReceiver отправитель файлов
     * @param id           код
     */
    public final void attachFileSenderWithId(FileSender fileReceiver, int id) {
        MrimAccount.registerFileSender(fileReceiver, id);
    }

    /**
     * Отключает отправителя файлов в учетной записи.
     *
     * @param sender отправитель файлов
     */
    public final void detachFileSender(FileSender sender) {
        MrimAccount.closeFileSender(sender);
    }

    /**
     * Возвращает текущего отправителя файлов.
     *
     * @return отправитель файлов
     */
    public final FileSender getChatSession() { return chatSession; }

    /**
     * Возвращает текущего получателя файлов.
     *
     * @return получатель файлов
     */
    public final FileReceiver getMultiChat() { return multiChat; }

    /**
     * Передает учетной записи отправителя файлов для снятия с регистрации.
     *
     * @param sender отправитель файлов
     */
    public final void unregisterFileSender(FileSender sender) {
        account.onFileSent(sender);
    }

    /**
     * Повторно запускает текущего отправителя файлов.
     */
    public final void startChatSession() {
        // The same FileSender object is started again; nothing happens when no transfer is active.
        if (chatSession != null) chatSession.start();
    }

    /**
     * Освобождает текущего отправителя файлов.
     */
    public final void stopChatSession() {
        if (chatSession != null) {
            chatSession.cancel();
            chatSession = null;
        }
    }

    /**
     * Отправляет ответ на входящую передачу файлов с кодом 1.
     */
    public final void sendMultiChatJoin() {
        if (multiChat != null) {
            // buildContactAction answers use code 1 here, 4 in sendMultiChatStatus and 0 when
            // leaving or closing; the incoming 4135 branch treats status 0 as a cancel and status
            // 4 as carrying addresses.
            DataBuffer packet = buildContactAction(1, multiChat.getContact(), null);
            packet.sendTo(connection);
        }
    }

    /**
     * Отправляет ответ на входящую передачу файлов с кодом 4 и строкой.
     *
     * @param text передаваемая строка
     */
    public final void sendMultiChatStatus(String text) {
        if (multiChat != null) {
            buildContactAction(4, multiChat.getContact(), text).sendTo(connection);
        }
    }

    /**
     * Отправляет сведения о маршруте передачи файлов.
     *
     * @param login     логин контакта
     * @param hash      идентификатор передачи
     * @param file_size описание файлов
     * @param server    адрес сервера
     * @param address   четыре числовых параметра маршрута
     */
    public final void sendFileRouteInfo(String login, int hash, String file_size, String server, int[] address) {
        DataBuffer buffer = new DataBuffer();
        // The payload is int 1, the login, the transfer id, int 2, the file description, the
        // server and four route ints; address must hold at least four entries or
        // ArrayIndexOutOfBoundsException is thrown. The incoming 4165 branch reads the same shape
        // of an address string followed by four ints.
        buffer.writeInt(1);
        buffer.writeString(login);
        buffer.writeInt(hash);
        buffer.writeInt(2);
        buffer.writeUnicodeString(file_size);
        buffer.writeString(server);
        buffer.writeInt(address[0]);
        buffer.writeInt(address[1]);
        buffer.writeInt(address[2]);
        buffer.writeInt(address[3]);

        DataBuffer packet = buildPacket(sequence++, 4165, buffer);
        buffer.recycle();
        packet.sendTo(connection);
    }

    /**
     * Передает получателя файлов учетной записи вместе с кодом.
     *
     * @param receiver     получатель файлов
     * @param flags        код
     */
    public final void attachFileReceiver(FileReceiver receiver, int flags) {
        MrimAccount.registerFileReceiver(receiver, flags);
    }

    /**
     * Отправляет ответ с кодом 0 и освобождает получателя файлов.
     */
    public final void leaveMultiChat() {
        if (multiChat != null) {
            // The answer is built before cancel and before the field is cleared, because
            // buildContactAction reads the transfer id from multiChat; clearing it first would
            // send 0 instead.
            buildContactAction(0, multiChat.getContact(), null).sendTo(connection);
            multiChat.cancel();
            multiChat = null;
        }
    }

    /**
     * Отправляет ответ с кодом 0 и освобождает получателя файлов.
     */
    public final void closeMultiChat() {
        if (multiChat != null) {
            // Same steps as leaveMultiChat, and in the same order, so the transfer id still
            // reaches the packet.
            buildContactAction(0, multiChat.getContact(), null).sendTo(connection);
            multiChat.cancel();
            multiChat = null;
        }
    }

    /**
     * Передает получателя файлов учетной записи.
     *
     * @param receiver получатель файлов
     */
    public final void registerFileReceiver(FileReceiver receiver) {
        account.onFileReceived(receiver);
    }

    /**
     * Освобождает получателя файлов.
     */
    public final void releaseMultiChat() {
        if (multiChat != null) {
            // Unlike leaveMultiChat, this only cancels the receiver locally and sends nothing to
            // the server; releaseMultiChatSession does the same.
            multiChat.cancel();
            multiChat = null;
        }
    }

    /**
     * Освобождает получателя файлов.
     */
    public final void releaseMultiChatSession() {
        if (multiChat != null) {
            multiChat.cancel();
            multiChat = null;
        }
    }

    /**
     * Отключает получателя файлов в учетной записи.
     *
     * @param receiver получатель файлов
     */
    public final void detachFileReceiver(FileReceiver receiver) {
        MrimAccount.closeFileReceiver(receiver);
    }

    /**
     * Извлекает запрос с указанным номером последовательности из очереди запросов.
     *
     * @param sequence идентификатор запроса
     * @return найденный запрос или <code>null</code>, если запрос не был найден
     */
    public final MrimPacket takePacket(int sequence) { return requests.pollByType(sequence); }

    /**
     * Помещает указанный запрос в очередь запросов с новым идентификатором.
     *
     * @param packet   запрос
     * @param sequence новый идентификатор
     */
    public final void setPacketResult(MrimPacket packet, int sequence) {
        // setHeight gives the request the new sequence number, and enqueueing it again lets the
        // next reply with that number find it.
        packet.setHeight(sequence);
        requests.enqueue(packet);
    }

    /**
     * Отправка данных во время звонка.
     *
     * @param from адрес
     * @param data данные
     */
    public final void sendCallData(String from, byte[] data) {
        // The outer record is recipient, cmd 0, callId and the value 8, which the 4185 and 4192
        // branches check for. The middle block, sent behind its length, holds 4, 4, 0, the
        // length-prefixed data, then 4, 1 and a length-prefixed block with a single int 0. The
        // command is 4192, the same one the incoming call-data branch parses.
        DataBuffer pack_data1 = new DataBuffer();
        pack_data1.writeString(from);
        pack_data1.writeInt(0);
        // callId is whatever the last sendCallInit generated or the last 4185 packet delivered, so
        // a call must be started or received before these packets carry a meaningful id.
        pack_data1.writeInt(callId);
        pack_data1.writeInt(8);

        DataBuffer middle_pack = new DataBuffer();
        middle_pack.writeInt(4);
        middle_pack.writeInt(4);
        middle_pack.writeInt(0);
        middle_pack.writeInt(data.length);
        middle_pack.writeBytes(data);

        middle_pack.writeInt(4);
        middle_pack.writeInt(1);

        DataBuffer ppp = new DataBuffer();
        ppp.writeInt(0);
        middle_pack.writeInt(ppp.available());
        middle_pack.writeBuffer(ppp);

        ppp.recycle();

        pack_data1.writeInt(middle_pack.available());
        pack_data1.writeBuffer(middle_pack);
        middle_pack.recycle();

        DataBuffer packet = buildPacket(sequence++, 4192, pack_data1);
        pack_data1.recycle();
        packet.sendTo(connection);
    }

    /**
     * Шлем ответ на предложение начала разговора.
     *
     * @param callInfo информация о звонке
     */
    public final void sendCallAnswer(CallInfo callInfo) {
        DataBuffer pack_data1 = new DataBuffer();
        pack_data1.writeString(callInfo.getName());
        // cmd 1 with type 1 is the combination for which the incoming 4192 branch calls
        // sendCallMediaReady; the layout matches sendCallData, with the call id bytes from
        // callInfo in place of the data.
        pack_data1.writeInt(1);
        pack_data1.writeInt(callId);
        pack_data1.writeInt(8);

        DataBuffer middle_pack = new DataBuffer();
        middle_pack.writeInt(4);
        middle_pack.writeInt(4);
        middle_pack.writeInt(0);
        middle_pack.writeInt(callInfo.getCallId().length);
        middle_pack.writeBytes(callInfo.getCallId());
        middle_pack.writeInt(4);
        middle_pack.writeInt(1);

        DataBuffer ppp = new DataBuffer();
        ppp.writeInt(0);
        middle_pack.writeInt(ppp.available());
        middle_pack.writeBuffer(ppp);
        ppp.recycle();

        pack_data1.writeInt(middle_pack.available());
        pack_data1.writeBuffer(middle_pack);

        middle_pack.recycle();
        DataBuffer packet = buildPacket(sequence++, 4192, pack_data1);
        pack_data1.recycle();
        packet.sendTo(connection);
    }

    /**
     * Отправляет ключи звонка.
     *
     * @param data ключ
     * @param callInfo информация о звонке
     */
    public final void sendCallKeys(byte[] data, CallInfo callInfo) {
        String from = callInfo.getName();
        byte[] xxx = callInfo.getCallId();
        int cmd = 1;

        DataBuffer pack_data1 = new DataBuffer();
        pack_data1.writeString(from);
        pack_data1.writeInt(cmd);
        pack_data1.writeInt(callId);

        pack_data1.writeInt(8);

        int voiceId = 0;
        DataBuffer middle_pack = new DataBuffer();
        middle_pack.writeInt(4);
        middle_pack.writeInt(4);
        middle_pack.writeInt(voiceId);
        middle_pack.writeInt(xxx.length);
        middle_pack.writeBytes(xxx);

        middle_pack.writeInt(4);
        // Type 3 followed by the length-prefixed key bytes is the case the incoming 4192 branch
        // passes to onVoiceFrame.
        middle_pack.writeInt(3);
        middle_pack.writeInt(data.length);
        middle_pack.writeBytes(data);

        pack_data1.writeInt(middle_pack.available());
        pack_data1.writeBuffer(middle_pack);

        middle_pack.recycle();

        DataBuffer packet = buildPacket(sequence++, 4192, pack_data1);
        pack_data1.recycle();
        packet.sendTo(connection);
    }

    /**
     * Отправка отказа на предложение разговора.
     *
     * @param callInfo информация о звонке
     */
    public final void sendCallReject(CallInfo callInfo) {
        String from = callInfo.getName();
        byte[] xxx = callInfo.getCallId();
        // cmd 0 with type 1 is a combination for which the incoming 4192 branch calls
        // onVoiceCallEnd; unlike sendCallAnswer, the final part here is a bare int 0 and not a
        // length-prefixed block.
        int cmd = 0;
        DataBuffer pack_data1 = new DataBuffer();
        pack_data1.writeString(from);
        pack_data1.writeInt(cmd);
        pack_data1.writeInt(callId);

        pack_data1.writeInt(8);

        int voiceId = 0;
        DataBuffer middle_pack = new DataBuffer();
        middle_pack.writeInt(4);
        middle_pack.writeInt(4);
        middle_pack.writeInt(voiceId);
        middle_pack.writeInt(xxx.length);
        middle_pack.writeBytes(xxx);

        middle_pack.writeInt(4);
        middle_pack.writeInt(1);

        middle_pack.writeInt(0);
        pack_data1.writeInt(middle_pack.available());
        pack_data1.writeBuffer(middle_pack);

        middle_pack.recycle();
        DataBuffer packet = buildPacket(sequence++, 4192, pack_data1);
        pack_data1.recycle();
        packet.sendTo(connection);
    }

    /**
     * Отправляет на сервер пустой пакет 4247.
     */
    public final void sendVoiceCallRequest() {
        // With a null payload buildPacket writes a header whose length field is 0, so this packet
        // is only the 44-byte header with command 4247.
        DataBuffer packet = buildPacket(sequence++, 4247, null);
        packet.sendTo(connection);
    }

    /**
     * Отправка начальных данных звонка, если мы являемся инициатором.
     *
     * @param callInfo информация о звонке
     */
    public final void sendCallInit(CallInfo callInfo, byte[] sdp1, byte[] dsa, String town,
                                   String useDsa, String version) {
        String recipient = callInfo.getName();

        /* Помещаем в буфер логин и новый идентификатор звонка. */
        DataBuffer buffer = new DataBuffer();
        buffer.writeString(recipient);
        // A new random callId is stored before it is written, so later data, key and reject
        // packets reuse it. Unlike the other call packets, no cmd field sits between recipient and
        // id.
        callId = MiscUtils.nextRandomInt();
        buffer.writeInt(callId);
        buffer.writeInt(8);

        int voiceId = 0;

        DataBuffer middle_pack = new DataBuffer();
        middle_pack.writeInt(4);
        middle_pack.writeInt(4);
        middle_pack.writeInt(voiceId);
        middle_pack.writeInt(sdp1.length);
        middle_pack.writeBytes(sdp1);

        middle_pack.writeInt(4);
        middle_pack.writeInt(1);

        DataBuffer ppp = new DataBuffer();

        // The 5 counts the items that follow: sdp, dsa and three strings. The incoming 4185 branch
        // reads this shape as two byte blocks followed by count - 2 strings, at most three.
        ppp.writeInt(5);
        ppp.writeInt(sdp1.length);
        ppp.writeBytes(sdp1);
        ppp.writeInt(dsa.length);
        ppp.writeBytes(dsa);

        ppp.writeString(town);
        ppp.writeString(useDsa);
        ppp.writeString(version);

        middle_pack.writeInt(ppp.available());
        middle_pack.writeBuffer(ppp);

        ppp.recycle();

        buffer.writeInt(middle_pack.available());
        buffer.writeBuffer(middle_pack);

        middle_pack.recycle();

        DataBuffer packet = buildPacket(sequence++, 4185, buffer);
        buffer.recycle();
        packet.sendTo(connection);
        // After sending, the id goes to MrimAccount.clearNotification; the incoming 4185 branch
        // makes the same call once it has parsed a call.
        notifyCallStarted(callId);
    }

    /**
     * Сообщает учетной записи идентификатор звонка.
     *
     * @param i идентификатор звонка
     */
    private void notifyCallStarted(int i) { MrimAccount.clearNotification(i); }

    /**
     * Отправка пакета 4148.
     *
     * @param to_status       первое поле пакета
     * @param description     строка пакета
     * @param status_uri      флаги, к которым добавляется 0x1000000
     * @param not_authorized  поле после строки
     * @param showInStatus    добавляет флаг 0x1000000
     * @param statusless      добавляет строку "0x00000001"
     */
    public final void sendStatusReply(int to_status, String description,
                                      int status_uri, int not_authorized, boolean showInStatus,
                                      boolean statusless) {
        DataBuffer packet = new DataBuffer();
        packet.writeInt(to_status);
        // 16777216 is 0x1000000, ORed into status_uri when showInStatus is set; statusless appends
        // the literal string "0x00000001" after not_authorized, and the packet goes out as command
        // 4148.
        packet.writeInt((showInStatus ? 16777216 : 0) | status_uri);
        packet.writeString(description);
        packet.writeInt(not_authorized);
        if (statusless) packet.writeString("0x00000001");

        DataBuffer dabo = buildPacket(sequence++, 4148, packet);
        packet.recycle();

        dabo.sendTo(connection);
    }

    /**
     * Возвращает локальный адрес соединения.
     *
     * @return адрес соединения или <code>null</code>, если соединения нет
     */
    public final String getSessionKey() { return connection != null ? connection.getLocalHost() : null; }

    /**
     * Отправляет приветствие серверу после подключения.
     */
    void sendHello() {
        // State 4 is set before the hello is sent, so isConnected is already true when
        // account.onServerEvent(10) runs; the payload is the single int 120 with command 4097.
        connectionState = 4;
        account.onServerEvent(10);
        DataBuffer buffer = new DataBuffer();
        buffer.writeInt(120);
        DataBuffer packet = buildPacket(sequence++, 4097, buffer);
        buffer.recycle();
        packet.sendTo(connection);
    }

    /**
     * Разбирает пакет, полученный от сервера, по коду его команды.
     *
     * @param data пакет вместе с заголовком
     * @throws IOException в случае ошибок при разборе данных
     */
    void handlePacket(DataBuffer data) throws IOException {
        // Header offsets follow buildPacket: the sequence at 8, the command at 12 and the payload
        // length at 16, which is read and discarded; skip(44) moves to the payload. Branches read
        // only what they need, unknown commands fall through to default, and any unread rest of
        // the payload is ignored.
        int requestId = data.intAt(8);
        int command = data.intAt(12);
        data.intAt(16);
        data.skip(44);

        switch (command) {
            case 4098: {
                /* Сервер прислал интервал пинга: запускаем пинг и входим. */
                pingIntervalSec = data.readInt();
                // The server sends the interval in seconds, so 30 becomes 30000 ms;
                // removeCallbacks first keeps a repeated 4098 from leaving two pending pings.
                pingTimeoutMs = pingIntervalSec * 1000;
                handler.removeCallbacks(pingRunnable);
                handler.postDelayed(pingRunnable, pingTimeoutMs);

                DataBuffer capabilities = new DataBuffer();
                // Below API 7 the capability list is a single int 0, otherwise the ints 1 and 2; a
                // trailing 0 follows in both cases, and the list goes out as command 4240 before
                // the login.
                if (Build.VERSION.SDK_INT < 7) {
                    capabilities.writeInt(0);
                } else {
                    capabilities.writeInt(1);
                    capabilities.writeInt(2);
                }
                capabilities.writeInt(0);
                DataBuffer capabilitiesPacket = buildPacket(sequence++, 4240, capabilities);
                capabilities.recycle();
                capabilitiesPacket.sendTo(connection);

                MrimAccount account = this.account;
                DataBuffer login = new DataBuffer();
                login.writeString(account.getLogin());
                // For normal accounts the second field is int 16 and the 16-byte MD5 digest of
                // getStatusText(); statistics accounts send the string itself, then flags 0
                // instead of clientFlags and a null list instead of {"geo-list"}.
                if (!account.isStatisticsAccount()) {
                    login.writeInt(16);
                    login.writeBytes(Md5.digest(account.getStatusText()));
                } else {
                    login.writeString(account.getStatusText());
                }
                if (!account.isStatisticsAccount()) {
                    login.writeInt(clientFlags);
                } else {
                    login.writeInt(0);
                }
                login.writeString("client=\"android\" version=\"" + AgentRuntime.appContext.getString(R.string.app_version)
                        + "\" desc=\"Android Agent\"");
                login.writeString("ru");
                if (!account.isStatisticsAccount()) {
                    login.writeStringList(new String[]{"geo-list"});
                } else {
                    login.writeStringList((String[]) null);
                }
                login.writeString("Android Agent " + AgentRuntime.appContext.getString(R.string.app_version));

                DataBuffer tlv = new DataBuffer();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AgentRuntime.appContext);
                // Tag 44 always carries the statistics GUID. tlv is reused for every entry, so
                // each writeIntWithPayload is followed by reset; without it the next tag would
                // carry the previous payload too.
                tlv.writeString(AppStats.getStatGuid(prefs));
                MrimPacketWriter.writeIntWithPayload(login, 44, tlv);
                tlv.reset();

                /* Сведения об устройстве и сети. */
                if (!this.account.isStatisticsAccount()) {
                    AgentRuntime.appContext.getResources();
                    // The new-version flag is sent once as tag 140 with value 1 and then cleared
                    // from the preferences, so later logins leave it out.
                    if (AppStats.hasNewVersionFlag(prefs)) {
                        MrimPacketWriter.writeIntPair(login, 140, 1);
                        AgentRuntime.appContext.getResources();
                        AppStats.clearNewVersionFlag(prefs);
                    }
                    MrimPacketWriter.writeIntPair(login, 1, this.account.getLastOnlineStatus());
                    tlv.writeString(AppStats.getScreenSize(prefs));
                    MrimPacketWriter.writeIntWithPayload(login, 79, tlv);
                    tlv.reset();
                    if (extendedOsInfo != null) {
                        tlv.writeUnicodeString(extendedOsInfo);
                        MrimPacketWriter.writeIntWithPayload(login, 67, tlv);
                        tlv.reset();
                    }
                    if (osInfo != null) {
                        tlv.writeUnicodeString(osInfo);
                        MrimPacketWriter.writeIntWithPayload(login, 68, tlv);
                        tlv.reset();
                    }
                    tlv.writeUnicodeString(Locale.getDefault().getLanguage());
                    MrimPacketWriter.writeIntWithPayload(login, 69, tlv);
                    tlv.reset();

                    String operator = NetworkStateUtils.getNetworkOperator2();
                    int networkCode;
                    // The operator string splits after its third character: "12345" gives network
                    // code 45 under tag 143 and country code 123 under tag 144. A null string or
                    // one of three characters or fewer sends neither, since tag 144 is also gated
                    // on networkCode. Non-digit characters make Integer.parseInt throw
                    // NumberFormatException out of handlePacket.
                    if (operator != null && operator.length() > 3) {
                        networkCode = Integer.parseInt(operator.substring(3));
                    } else {
                        networkCode = -1;
                    }
                    if (networkCode >= 0) {
                        MrimPacketWriter.writeIntPair(login, 143, networkCode);
                    }
                    int countryCode = -1;
                    String operatorCode = NetworkStateUtils.getNetworkOperator2();
                    if (operatorCode != null && operatorCode.length() > 3) {
                        countryCode = Integer.parseInt(operatorCode.substring(0, 3));
                    }
                    if (networkCode >= 0) {
                        MrimPacketWriter.writeIntPair(login, 144, countryCode);
                    }
                    String operatorName = NetworkStateUtils.getNetworkOperatorName();
                    if (operatorName != null && operatorName.length() > 0) {
                        tlv.writeString(operatorName);
                        MrimPacketWriter.writeIntWithPayload(login, 145, tlv);
                        tlv.reset();
                    }
                    int networkType = NetworkStateUtils.getNetworkType();
                    // Negative values from NetworkStateUtils are left out; non-negative network
                    // type, phone type and SIM state go as int pairs under tags 150, 151 and 152.
                    if (networkType >= 0) {
                        MrimPacketWriter.writeIntPair(login, 150, networkType);
                    }
                    int phoneType = NetworkStateUtils.getPhoneType();
                    if (phoneType >= 0) {
                        MrimPacketWriter.writeIntPair(login, 151, phoneType);
                    }
                    int simState = NetworkStateUtils.getSimState();
                    if (simState >= 0) {
                        MrimPacketWriter.writeIntPair(login, 152, simState);
                    }
                    String buildChannel = AppStats.getBuildId(AgentRuntime.appContext.getResources());
                    // The build id and the saved build id go as strings under tags 131 and 133,
                    // each only when non-null and non-empty.
                    if (buildChannel != null && buildChannel.length() > 0) {
                        tlv.writeString(buildChannel);
                        MrimPacketWriter.writeIntWithPayload(login, 131, tlv);
                        tlv.reset();
                    }
                    String partnerId = AppStats.getSavedBuildId(prefs, AgentRuntime.appContext.getResources());
                    if (partnerId != null && partnerId.length() > 0) {
                        tlv.writeString(partnerId);
                        MrimPacketWriter.writeIntWithPayload(login, 133, tlv);
                        tlv.reset();
                    }
                }
                // The keep-alive resumes and imService may append further statistics to the same
                // login buffer before the statistics timestamp is set and the packet goes out as
                // command 4216.
                this.account.resumeKeepAlive();
                AgentRuntime.imService.writeStatistics(login);
                AppStats.setStatTimestamp(System.currentTimeMillis());
                DataBuffer loginPacket = buildPacket(sequence++, 4216, login);
                login.recycle();
                loginPacket.sendTo(connection);
                break;
            }
            case 4100:
                // Push registration runs only when push is enabled and the registrar reports state
                // 4; mrimAuthorized is set in every case.
                if (AgentRuntime.pushEnabled && AgentRuntime.c2dmRegistrar.getState() == 4) {
                    sendPushRegistration();
                    PushManager.pushSettings(new PushRequest(account, PushManager.buildSettingsJson(account)));
                }
                account.mrimAuthorized = true;
                break;
            case 4101: {
                // On login failure the connecting flag is cleared, the reason string goes to
                // onAuthError, and reset closes both connections and restarts the sequence.
                AgentRuntime.imService.connecting = false;
                String reason = data.readString();
                account.onAuthError(reason);
                reset();
                break;
            }
            case 4105:
                handleMessage(data);
                break;
            case 4111: {
                /* Изменение статуса контакта. */
                int status = data.readInt();
                // The status, status URI, two ANSI strings and the login are always read; the
                // features int and client info are read only after the login matches a plain
                // contact. Conference entries (canInvite true) and unknown logins leave the rest
                // of the packet unread.
                String statusUri = data.readString();
                String statusTitle = data.readAnsiString();
                String statusDescription = data.readAnsiString();
                String login = data.readUnicodeString();
                Contact entry = account.findByKey(login);
                if (entry != null && !entry.canInvite()) {
                    MrimContact2 contact = (MrimContact2) entry;
                    if (contact.isOpened()) {
                        AgentRuntime.imService.notifyAccountListChanged();
                    }
                    int features = data.readInt();
                    // With features 0x880 on API 7 or higher, bit 0x800 survives and the contact
                    // is flagged; below API 7 the mask clears it to 0 and the contact is not
                    // flagged.
                    contact.setFlagged(((Build.VERSION.SDK_INT < 7 ? features & ~0x880 : features) & 0x800) != 0);
                    String clientInfo = data.readUnicodeString();
                    // Contacts reporting supportsVoice() or isPhone() keep their stored status;
                    // the others get all five values, and notifyContact receives both the old and
                    // the new status.
                    if (!contact.supportsVoice() && !contact.isPhone()) {
                        int oldStatus = entry.getStatus();
                        contact.setPosition(status);
                        contact.setStatusText(statusUri);
                        contact.setHostInfo(statusTitle);
                        contact.setExtraInfo(statusDescription);
                        contact.setClientInfo(clientInfo);
                        MrimAccount.notifyContact(contact, oldStatus, status);
                    }
                }
                break;
            }
            case 4114: {
                int status = data.readInt();
                // The header sequence and the status int go unchanged to account.onQueryResult.
                account.onQueryResult(requestId, status);
                break;
            }
            case 4115: // logged out: the account has signed in from another place
                account.setEnabled(true); // its keep-alive stops, so that it doesn't sign back in
                account.markOffline();
                AgentRuntime.imService.onDoubleLogin(account);
                break;
            case 4117:
                handleUserInfo(data);
                break;
            case 4122:
                handleReply(requestId, data);
                break;
            case 4124: {
                /* Ответ на изменение контакта или конференции. */
                int result = data.readInt();
                // The request is removed by the header sequence and its getWidth() picks the kind,
                // matching the casts below: 2 from sendContactName, 5 from sendContactNote, 6 from
                // sendContactHide, 11 from sendContactRename, 12 from sendContactRemove and 14
                // from sendContactFlags or sendContactGroupFlags. A result of 0 applies the
                // change; any other value is only reported.
                MrimPacket packet = requests.pollByType(requestId);
                if (packet != null) {
                    switch (packet.getWidth()) {
                        case 2: {
                            MrimMessagePacket attributePacket = (MrimMessagePacket) packet;
                            MrimContact2 contact = attributePacket.getContact();
                            String phones = attributePacket.getText();
                            if (result == 0) {
                                contact.setPhones(phones);
                            }
                            MrimAccount.notifyContactState(contact, result);
                            break;
                        }
                        case 5: {
                            MrimContactTextPacket textPacket = (MrimContactTextPacket) packet;
                            MrimContact2 contact = textPacket.getContact();
                            String nickname = textPacket.getText();
                            if (result == 0) {
                                contact.setName(nickname);
                            }
                            MrimAccount.notifyContactState(contact, result);
                            break;
                        }
                        case 6: {
                            MrimContact2 contact = ((StatusPacket) packet).getStatus();
                            // deleteContact receives the result code even when it is non-zero, so
                            // the account decides what a failure means.
                            account.deleteContact(contact, result);
                            break;
                        }
                        case 11: {
                            ContactRenamePacket renamePacket = (ContactRenamePacket) packet;
                            MrimContactGroup conference = renamePacket.contact;
                            String subject = renamePacket.name;
                            if (result == 0) {
                                // On success the new subject is stored and events 72 (with a
                                // ProfileRef) and 43 are posted; the failure path posts -1 with
                                // the subject failure string.
                                conference.nickname = subject;
                                AgentRuntime.imService.notifyEvent(72, 0, 0,
                                        new ProfileRef(conference.getId(), (MrimAccount) conference.getAccount()));
                                AgentRuntime.imService.notifyEvent(43, 0, 0, null);
                                break;
                            }
                            AgentRuntime.imService.notifyEvent(-1, R.string.conference_set_subject_failure, 0, null);
                            break;
                        }
                        case 12: {
                            MrimContactGroup conference = ((ContactRemovePacket) packet).contact;
                            if (result == 0) {
                                AgentRuntime.imService.notifyEvent(74, 0, 0,
                                        new ProfileRef(conference.getId(), (MrimAccount) conference.getAccount()));
                                AgentRuntime.imService.notifyEvent(250, 0, 0, conference);
                                AgentRuntime.imService.notifyEvent(43, 0, 0, null);
                                break;
                            }
                            AgentRuntime.imService.notifyEvent(-1, R.string.conference_quit_failure, 0, null);
                            break;
                        }
                        case 14: {
                            ContactAttributePacket groupPacket = (ContactAttributePacket) packet;
                            applyStatusResult(groupPacket.contact, result, groupPacket.value);
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
            case 4125:
                handleMailMessage(data);
                break;
            case 4129: {
                String notice = data.readString();
                // The notice string goes straight to account.clearAuthorization.
                account.clearAuthorization(notice);
                break;
            }
            case 4133: {
                /* Зашифрованный ответ для учетной записи ICQ. */
                MrimPacket packet = requests.pollByType(requestId);
                // Only a kind 7 request (MrimIcqContactPacket) is answered. An int is skipped, the
                // length-prefixed encrypted block is decrypted in place, and it is copied into a
                // new DataBuffer whose first int gives the length of the inner reply. The pad
                // bytes after that reply are left unread, and processPacket runs only when the
                // queued IcqAccount is not null.
                if (packet != null && packet.getWidth() == 7) {
                    MrimIcqContactPacket icqPacket = (MrimIcqContactPacket) packet;
                    data.readInt();
                    byte[] encrypted = new byte[data.readInt()];
                    data.readFully(encrypted);
                    IcqAccount icqAccount = icqPacket.getIcqContact();
                    byte[] key = Md5.digest(account.getStatusText());
                    Blowfish.decryptBlocks(key, key.length, encrypted, encrypted.length);
                    DataBuffer decrypted = new DataBuffer();
                    decrypted.writeBytes(encrypted);
                    byte[] reply = new byte[decrypted.readInt()];
                    decrypted.readFully(reply);
                    if (icqAccount != null) {
                        icqAccount.processPacket(reply);
                    }
                }
                break;
            }
            case 4134: {
                /* Входящая передача файлов. */
                String login = data.readString();
                // The transfer is read only when more than four bytes remain and the next int is
                // positive, and the sender must be a known contact. File names and sizes both come
                // from the one raw string, through parseHosts and parsePorts, and hosts come from
                // the address string.
                int totalSize = data.readInt();
                int transferId = data.readInt();
                if (data.available() > 4 && data.readInt() > 0) {
                    MrimContact2 contact = account.findContact(login);
                    if (contact != null) {
                        String files = data.readRawString();
                        data.skip(data.readInt());
                        String addresses = data.readString();
                        String[] fileNames = FileReceiver.parseHosts(files);
                        int[] fileSizes = FileReceiver.parsePorts(files);
                        String[] hosts = FileSender.splitList(addresses);
                        // An offer that arrives while multiChat is still set is dropped without
                        // any reply; otherwise the new receiver is stored and passed to
                        // acceptFileReceive.
                        if (multiChat == null) {
                            multiChat = new FileReceiver(this, account, contact, totalSize, transferId, fileNames, fileSizes,
                                    hosts);
                            account.acceptFileReceive(multiChat);
                        }
                    }
                }
                break;
            }
            case 4135: {
                /* Ответ на передачу файлов. */
                int status = data.readInt();
                // The short after the login is read and discarded; status 0 from the current
                // sender's peer cancels through cancelPendingActions, which also cancels and
                // clears multiChat.
                String login = data.readString();
                data.readShort();
                FileSender sender = chatSession;
                FileReceiver receiver = multiChat;
                if (sender != null && sender.getPeer().getId().equals(login)) {
                    switch (status) {
                        case 0:
                            cancelPendingActions();
                            break;
                        case 4: {
                            String addresses = data.readString();
                            boolean useProxy = false;
                            // The proxy flag is read only when more than 16 bytes remain and the
                            // next int is at least 12; after skipping 8 bytes an int equal to 1
                            // pauses the sender via setPaused(true).
                            if (data.available() > 16 && data.readInt() >= 12) {
                                data.skip(8);
                                useProxy = data.readInt() == 1;
                            }
                            if (chatSession != null) {
                                chatSession.setPaused(useProxy);
                                chatSession.setMirrors(addresses);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                if (receiver != null && receiver.getContact().getId().equals(login)) {
                    switch (status) {
                        case 0:
                            // This null check matters when the same login matched the sender:
                            // cancelPendingActions has then already reported and cleared
                            // multiChat, and the check prevents a second report.
                            if (multiChat != null) {
                                account.onFileReceiveCancelled(multiChat);
                                multiChat.cancel();
                                multiChat = null;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 4136:
                handleContactInfo(data);
                break;
            case 4151:
                /* Список групп и контактов. */
                AgentRuntime.imService.connecting = false;
                // A first int of 0 means the list follows; groups are read before contacts because
                // readContacts looks up the service groups and server groups in that list.
                // loggedIn is set before onContactsUpdated, and setNickname re-applies the current
                // nickname.
                if (data.readInt() == 0) {
                    int groupCount = data.readInt();
                    String groupFormat = data.readString();
                    String contactsFormat = data.readString();
                    ArrayList groups = readGroups(groupCount, groupFormat, data);
                    ArrayList contacts = readContacts(contactsFormat, data, groups);
                    loggedIn = true;
                    account.onContactsUpdated(contacts, groups);
                    account.onServerEvent(100);
                    account.setNickname(account.getNickname());
                    account.updated = true;
                    AgentRuntime.imService.notifyAccountListChanged();
                }
                break;
            case 4160: {
                int status = data.readInt();
                // The int from 4160 goes straight to account.groupRemoved.
                account.groupRemoved(status);
                break;
            }
            case 4164: {
                // The login and an int are skipped; only subtype 2, a raw host, an address and
                // four route ints, is passed to multiChat.connectProxy. Both paths return from
                // handlePacket directly.
                data.readString();
                data.readInt();
                switch (data.readInt()) {
                    case 2: {
                        String host = data.readRawString();
                        String address = data.readString();
                        int[] route = {data.readInt(), data.readInt(), data.readInt(), data.readInt()};
                        if (multiChat != null) {
                            multiChat.connectProxy(host, address, route);
                        }
                        return;
                    }
                    default:
                        return;
                }
            }
            case 4165:
                if (chatSession != null) {
                    // The whole branch is ignored without a chatSession. Status 1 skips a
                    // length-prefixed block, two ints and another block, then reads the address
                    // and four route ints. An optional tail (more than 4 bytes, an int above 4 and
                    // an int above 1) yields an options int whose bit 1 sets the paused state.
                    // Status 0 cancels, and any other status declines the sender.
                    int status = data.readInt();
                    if (status == 1) {
                        data.skip(data.readInt());
                        data.skip(4);
                        data.skip(4);
                        data.skip(data.readInt());
                        String address = data.readString();
                        int[] route = {data.readInt(), data.readInt(), data.readInt(), data.readInt()};
                        if (data.available() > 4 && data.readInt() > 4 && data.readInt() > 1) {
                            data.skip(data.readInt());
                            int options = data.readInt();
                            chatSession.setPaused((options & 1) != 0);
                        }
                        chatSession.setProxies(address, route);
                        break;
                    }
                    if (status == 0) {
                        cancelPendingActions();
                        break;
                    }
                    account.declineFileSender(chatSession);
                }
                break;
            case 4185:
                /* Входящий звонок. */
                if (Build.VERSION.SDK_INT >= 7) {
                    // Incoming calls are ignored below API 7; callId is overwritten from the
                    // packet so later answer, key and reject packets carry the caller's id.
                    String login = data.readString();
                    callId = data.readInt();
                    if (data.readInt() == 8) {
                        data.readInt();
                        data.readInt();
                        data.skip(data.readInt());
                        byte[] callData = data.readBytes(data.readInt());
                        // A type int of 4 must be followed by 1 and then a positive int before the
                        // list is read. With count 5, sdp and dsa are read and left becomes 3, so
                        // all three strings are read; with count 4, left is 2 and only first and
                        // second are read, and third stays null. notifyCallStarted runs even when
                        // the login is not a known contact.
                        if ((data.readInt() == 4 ? data.readInt() : 0) == 1 && data.readInt() > 0) {
                            int count = data.readInt();
                            if (count >= 2) {
                                byte[] sdp = data.readBytes(data.readInt());
                                count--;
                                byte[] dsa = data.readBytes(data.readInt());
                                int left = count - 1;
                                String first = left > 0 ? data.readString() : null;
                                String second = --left > 0 ? data.readString() : null;
                                String third = --left > 0 ? data.readString() : null;
                                MrimContact2 contact = account.findContact(login);
                                if (contact != null) {
                                    AgentRuntime.imService.onIncomingVoiceCall(account.getLogin(), contact.getId(),
                                            contact.getTitle(), callData, sdp, dsa, first, second, third);
                                }
                                notifyCallStarted(callId);
                            }
                        }
                    }
                }
                break;
            case 4192:
                /* Данные звонка. */
                if (Build.VERSION.SDK_INT >= 7) {
                    data.readString();
                    int cmd = data.readInt();
                    data.readInt();
                    // The data is processed only when the value 8 is followed by two ints of at
                    // least 4; an id block of length 4 is read as an int, any other positive
                    // length is skipped, and the length-prefixed call data follows.
                    if (data.readInt() == 8 && data.readInt() >= 4 && data.readInt() >= 4) {
                        int length = data.readInt();
                        if (length == 4) {
                            data.readInt();
                        } else if (length > 0) {
                            data.skip(length);
                        }
                        byte[] callData = data.readBytes(data.readInt());
                        data.skip(4);
                        int type = data.readInt();
                        // Type 3 delivers key bytes to onVoiceFrame, and types other than 1, 2 and
                        // 3 are ignored. For types 1 and 2, cmd 1 signals media ready and cmd 0 or
                        // 6 ends the call.
                        if (type != 1 && type != 2) {
                            if (type == 3) {
                                byte[] keys = data.readBytes(data.readInt());
                                AgentRuntime.imService.onVoiceFrame(keys);
                            }
                            break;
                        }
                        if (cmd == 1) {
                            AgentRuntime.imService.sendCallMediaReady();
                            break;
                        }
                        if (cmd != 6 && cmd != 0) {
                            break;
                        }
                        AgentRuntime.imService.onVoiceCallEnd(callData);
                    }
                }
                break;
            case 4195: {
                int flags = data.readInt();
                String login = data.readUnicodeString();
                long postId = data.readLong();
                // The time arrives in seconds and is widened to milliseconds with 1000L so the
                // product cannot overflow an int; entries with bit 2 set are skipped, and bit 4 is
                // passed on as a boolean.
                long time = data.readInt() * 1000L;
                String text = data.readAnsiString();
                String replyText = data.readAnsiString();
                if ((flags & 2) == 0) {
                    account.updateContactProfile(flags, login, postId, time, text, replyText, (flags & 4) != 0);
                }
                break;
            }
            case 4232:
                // The int and the string of 4232 are read and discarded.
                data.readInt();
                data.readString();
                break;
            case 4248:
                if (Build.VERSION.SDK_INT >= 7) {
                    // Two length-prefixed byte blocks and three strings go to onCallKeys; below
                    // API 7 the packet is ignored.
                    byte[] first = data.readBytes(data.readInt());
                    byte[] second = data.readBytes(data.readInt());
                    String host = data.readString();
                    String login = data.readString();
                    String password = data.readString();
                    AgentRuntime.imService.onCallKeys(first, second, host, login, password);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Подключается к серверу по полученному адресу или сбрасывает соединение.
     *
     * @param host адрес сервера
     * @param port порт сервера
     */
    void onRedirect(String host, int port) {
        // A null host resets everything. Otherwise the first socket and any previous packet
        // connection are closed and a new PacketReader, reporting to connectHandler, connects to
        // the given address, with state 3 until sendHello.
        if (host != null) {
            closeConnection(socket);
            socket = null;
            closeConnection(connection);
            connection = new PacketReader(connectHandler);
            connection.connect(host, port);
            connectionState = 3;
        } else {
            reset();
        }
    }

    void notifyConnectionError() {
        // Both notifications only forward to the account; neither changes connectionState or
        // closes a connection.
        account.onConnectionFailed();
    }

    void notifyConnectionClosed() {
        account.handleStopped();
    }

    void markConnecting() {
        // State 2 is set here without touching the sockets.
        connectionState = 2;
    }

    /**
     * Отправляет пинг серверу.
     */
    void sendPing() {
        // The ping is a bare header with command 4102 and a zero payload length; it does not check
        // connectionState.
        buildPacket(sequence++, 4102, null).sendTo(connection);
    }

    /**
     * Применяет результат изменения флагов контакта или конференции.
     */
    private static void applyStatusResult(Contact contact, int updateCode, int currentFlags) {
        // canInvite() picks the cast: conferences are MrimContactGroup and only get their flags,
        // while contacts also get setNotifyOnline(false). Event 81 follows a result of 0 and event
        // 82 any other result.
        if (updateCode == 0) {
            if (contact.canInvite()) {
                ((MrimContactGroup) contact).setFlags(currentFlags);
            } else {
                ((MrimContact2) contact).setNotifyOnline(false);
                ((MrimContact2) contact).setFlags(currentFlags);
            }
            AgentRuntime.imService.notifyEvent(81, 0, 0, contact);
        } else {
            AgentRuntime.imService.notifyEvent(82, 0, 0, contact);
        }
    }

    /**
     * Обрабатывает ответ на конкретный номер запроса.
     *
     * @param requestId идентификатор запроса
     * @param data      данные серверного ответа
     * @throws IOException в случае ошибок при разборе данных
     */
    private void handleReply(int requestId, DataBuffer data) throws IOException {
        MrimAccount account = this.account;
        // The result code is read before the request lookup; a reply with no queued request
        // returns at once and its remaining payload is ignored.
        int code = data.readInt();
        int value;

        MrimPacket packet = requests.pollByType(requestId);
        if (packet == null) { return; }

        switch (packet.getWidth()) {
            case 4:
                if (code == 0) {
                    value = data.readInt();

                    /* Изменяем данные контакта или создаем новый. */
                    int requestFlags = ((MrimAddContactPacket) packet).userId;
                    // The packet's userId field supplies the contact flags. On success the
                    // returned int becomes the existing contact's rank or the new contact's second
                    // constructor argument, and the contact is marked unauthorized and passed to
                    // account.removeContact before a 4128 lookup for its login is sent.
                    int groupId = ((MrimAddContactPacket) packet).groupId;
                    String login = ((MrimAddContactPacket) packet).login;
                    String nickname = ((MrimAddContactPacket) packet).nickname;
                    MrimContact2 contact = account.findContact(login);

                    if (contact != null) {
                        contact.setRank(value);
                        contact.setFlags(requestFlags);
                        contact.menuItem = account.findGroup(groupId);
                        contact.setName(nickname);
                    } else {
                        contact = new MrimContact2(account, value, requestFlags, login,
                                nickname, 0, account.findGroup(groupId), "", "", "", new MrimStatusInfo());
                    }
                    contact.setUnauthorized(true);
                    account.removeContact(contact);

                    buildLookup(login).sendTo(connection);
                    break;
                }
                // Any non-zero code for an add request goes to account.reportError.
                account.reportError(code);
                break;

            case 8: {
                // On success the returned int and string build a new MrimContactGroup named by the
                // request's login, and hideGroup receives the reconnecting flag, which is true
                // only for the resent request.
                LoginPacket login = (LoginPacket) packet;
                if (code == 0) {
                    value = data.readInt();
                    String uti = data.readString();

                    MrimContactGroup c = new MrimContactGroup(account, login.login, value, uti);
                    account.hideGroup(c, login.reconnecting);
                    break;
                }
                /* Повторяем запрос без контактов ICQ. */
                if (login.encrypted) {
                    // The loop runs over a copy, since removing from recipients while iterating it
                    // directly would throw ConcurrentModificationException; if no participant is
                    // left, the error is reported instead of resending.
                    for (Object obj : new ArrayList(login.recipients)) {
                        Contact contact = (Contact) obj;
                        MrimContact2 mrimContact = (MrimContact2) contact;

                        if (mrimContact.isIcqContact()) {
                            login.recipients.remove(contact);
                        }
                    }

                    if (login.recipients.isEmpty()) {
                        account.reportError(code);
                        break;
                    }
                    // Clearing encrypted means a second failure goes straight to reportError, so
                    // there is at most one retry. setPacketResult gives the request the current
                    // sequence, which buildMultiChatRequest then consumes for the resent packet.
                    login.encrypted = false;
                    login.reconnecting = true;
                    requests.enqueue(login);
                    setPacketResult(login, sequence);
                    buildMultiChatRequest(login.login, login.password, login.recipients).sendTo(connection);
                    break;
                }
                account.reportError(code);
                break;
            }

            case 13: {
                MrimAuthPacket authPacket = (MrimAuthPacket) packet;
                if (code == 0) {
                    // Only a successful reply stores the returned int as the group's rank; a
                    // failure leaves it unchanged and is not reported.
                    authPacket.payload.rank = data.readInt();
                }
                break;
            }

            case 14: {
                ContactAttributePacket groupPacket = (ContactAttributePacket) packet;
                // A 4122 reply for flag changes is applied as for a plain contact, through the
                // same applyStatusResult used by the 4124 branch.
                applyStatusResult((MrimContact2) groupPacket.contact, code, groupPacket.value);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Получает анкеты пользователей и передает их учетной записи.
     *
     * @param data данные для разбора
     * @throws IOException в случае ошибок при разборе данных
     */
    private void handleContactInfo(DataBuffer data) throws IOException {
        // Status 1 carries a list of field names followed by records until the buffer is empty;
        // any other status goes to MrimAccount.removeGroup. The two ints after the field count are
        // skipped.
        int status = data.readInt();

        if (status == 1) {
            int fieldCount = data.readInt();
            data.readInt();
            data.readInt();

            String[] fields = new String[fieldCount];
            for (int i = 0; i < fieldCount; i++) {
                fields[i] = data.readUnicodeString();
            }
            String[] definedFields = AgentRuntime.appContext.getResources().getStringArray(R.array.mrim_contact_info_fields);

            ArrayList<ContactData> contacts = new ArrayList<ContactData>();
            while (data.available() > 0) {
                ContactData contactData = new ContactData();
                for (int i = 0; i < fieldCount; i++) {
                    // Each record holds exactly fieldCount values in the order of the names, so a
                    // field of unknown name must still be consumed; readContactField reads it as a
                    // string.
                    readContactField(contactData, fields[i], data, definedFields);
                }

                String globalLogin = contactData.getAlias() + "@" + contactData.getContactId();
                contactData.setAvatarUrl(globalLogin);

                /* Дополняем анкету данными из списка контактов. */
                MrimContact2 contact = this.account.findContact(globalLogin);

                // For a contact already in the list, client info, version, build and avatar URL
                // from that entry fill the homepage, second phone, department and token fields.
                if (contact != null) {
                    contactData.setHomepage(contact.getClientInfo());
                    contactData.setPhone2(contact.getVersion());
                    contactData.setDepartment(contact.getBuild());
                    contactData.setToken(AvatarLoader.buildAvatarUrl(contact, true));
                }

                contactData.decodeStatus();
                contacts.add(contactData);
            }
            MrimAccount account = this.account;
            // The finished list goes to the static MrimAccount.removeContacts.
            MrimAccount.removeContacts(contacts);
        } else {
            MrimAccount account = this.account;
            MrimAccount.removeGroup(status);
        }
    }

    /**
     * Читает поле анкеты и сохраняет его.
     *
     * @param contact       анкета
     * @param field         имя поля
     * @param data          данные с сервера
     * @param fieldNames    известные имена полей
     * @throws IOException в случае ошибок при обработке данных
     */
    private static void readContactField(ContactData contact, String field, DataBuffer data,
                                         String[] fieldNames) throws IOException {
        // The search runs backwards, so a name listed twice resolves to its later index, and an
        // unknown name ends at -1 and falls to default. The index decides the reader: a name equal
        // to fieldNames[3] is read as an ANSI string into the first name, fieldNames[5] as a plain
        // string into the email.
        int fieldIndex = fieldNames.length;

        /* Ищем номер поля среди известных. */
        while (--fieldIndex >= 0 && !field.equals(fieldNames[fieldIndex]))
            ;

        switch (fieldIndex) {
            case 0: contact.setAlias(data.readString()); break;
            case 1: contact.setContactId(data.readString()); break;
            case 2: contact.setDisplayName(data.readAnsiString()); break;
            case 3: contact.setFirstName(data.readAnsiString()); break;
            case 4: contact.setLastName(data.readAnsiString()); break;
            case 5: contact.setEmail(data.readString()); break;
            case 6: contact.setPhone(data.readString()); break;
            case 7: contact.setCompany(data.readString()); break;
            case 8: contact.setMobile(data.readAnsiString()); break;
            case 9: contact.setBirthday(data.readString()); break;
            case 10: contact.setCity(data.readString()); break;
            case 11: contact.setState(data.readString()); break;
            case 12: contact.setZip(data.readString()); break;
            case 13: contact.setWebsite(data.readString()); break;
            case 14: contact.setStatusHex(data.readString()); break;
            case 15: contact.setNotes(data.readString()); break;
            case 16: contact.setAddress(data.readAnsiString()); break;
            case 17: contact.setRemark(data.readAnsiString()); break;

            default:
                /* Пропускаем неизвестное поле. */
                data.readString();
        }
    }

    /**
     * Получает сообщение в формате письма и обрабатывает его.
     *
     * @param data данные для обработки
     * @throws IOException в случае ошибок при разборе данных
     */
    private void handleMailMessage(DataBuffer data) throws IOException {
        MrimAccount account = this.account;
        String size;
        long timestamp;

        // flags and charset are read first because the acknowledgement at the end echoes them
        // unchanged.
        int flags = data.readInt();
        int charset = data.readInt();
        String from = data.readString();
        Hashtable<String, String> attributes = new Hashtable<String, String>();

        /* Убираем из текста символы '\r'. */
        String rawContents = MiscUtils.stripCarriageReturns(from);
        StringBuilder buffer = new StringBuilder();

        String name = null, value;
        int indexInData, size1 = rawContents.length();
        boolean parseValue = false;

        /* Извлекаем все данные заголовка. */
        for (indexInData = 0; indexInData < size1; indexInData++) {
            // The header is read line by line as "name: value": "Subject: hi\n" stores "hi" under
            // "Subject". A blank line ends the header, leaving indexInData on that line's '\n'.
            char ch = rawContents.charAt(indexInData);

            if (!parseValue) {
                if (ch == '\n' && buffer.length() == 0) {
                    break;
                }
                if (ch == ':') {
                    name = buffer.toString();
                    buffer.setLength(0);
                    // The character right after the colon is always skipped, on the assumption
                    // that it is a space; a value written without a space loses its first
                    // character.
                    indexInData++;
                    parseValue = true;
                } else {
                    buffer.append(ch);
                }
            } else {
                if (ch == '\n') {
                    attributes.put(name, buffer.toString());
                    buffer.setLength(0);
                    parseValue = false;
                } else {
                    buffer.append(ch);
                }
            }
        }

        /* Проверяем атрибут сообщения с многопользовательским типом. */
        String groupChat;
        // A non-negative X-MRIM-Multichat-Type marks a group message; its name is the Subject from
        // character 13 on, Base64-decoded as UTF-16LE.
        String multichatType = attributes.get("X-MRIM-Multichat-Type");

        if ((multichatType == null ? -1 : Integer.parseInt(multichatType)) < 0) {
            groupChat = null;
        } else {
            groupChat = new String(Base64Codec.decode(attributes.get("Subject").substring(13)), StandardCharsets.UTF_16LE);
        }

        String sender = attributes.get("Sender");
        // X-MRIM-Flags is parsed as hexadecimal, so "80" gives 128 (0x80); without that attribute
        // parseInt(null) throws NumberFormatException out of the handler.
        int contentFlags = Integer.parseInt(attributes.get("X-MRIM-Flags"), 16);
        timestamp = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyy HH:mm:ss", Locale.US);

        try {
            // The pattern uses Locale.US so English day and month names parse on any device
            // locale; a ParseException keeps the current time.
            timestamp = format.parse(attributes.get("Date")).getTime();
        } catch (ParseException e) { }

        /* Формируем уникальный ключ сообщения. */
        String messageKey = account.getLogin() + ":mrim:" + timestamp;

        // The key joins login, ":mrim:" and the timestamp, and containsOrAdd records it; the
        // negated result is passed on with direct messages.
        boolean notificationSent = AgentRuntime.notifications.containsOrAdd(messageKey, timestamp);
        String boundary = null;
        value = attributes.get("Content-Type");

        /* Находим разделитель частей сообщения. */
        if (value != null) {
            // "multipart/mixed; boundary=abc; charset=x" gives "--abc"; without a following ';'
            // the boundary runs to the end of the value.
            int boundaryIndex = value.indexOf("boundary=");

            if (boundaryIndex >= 0) {
                int boundaryEndIndex = value.indexOf(";", boundaryIndex);

                if (boundaryEndIndex > 0) {
                    size = value.substring(boundaryIndex + 9, boundaryEndIndex);
                } else {
                    size = value.substring(boundaryIndex + 9);
                }
                boundary = new StringBuffer("--").append(size).toString();
            }
        }

        if ((contentFlags & 0x80) != 0 || boundary != null) {
            // For multipart text the body is the first part's content, from the next blank line at
            // or after the header end up to the next boundary; flag 0x200000 selects
            // toCyrillicString, and otherwise it is Base64 decoded as UTF-16LE.
            int startIndex = rawContents.indexOf("\n\n", indexInData);
            int endIndex = rawContents.indexOf(boundary, startIndex);

            size = rawContents.substring(startIndex + 2, endIndex);
            if ((contentFlags & 0x200000) != 0) {
                from = MiscUtils.toCyrillicString(size);
            } else {
                from = new String(Base64Codec.decode(size), StandardCharsets.UTF_16LE);
            }
        } else {
            // A single-part body is everything after the header; it is Base64 decoded as UTF-16LE
            // unless any bit of 0x200008 is set, in which case it is taken as is.
            size = rawContents.substring(indexInData);
            if ((contentFlags & 0x200008) == 0) {
                from = new String(Base64Codec.decode(size), StandardCharsets.UTF_16LE);
            } else {
                from = size;
            }
        }

        String senderName = attributes.get("From");

        // An empty body posts nothing, but the notification bar is still refreshed and the
        // acknowledgement still sent; group messages need both a group name and a Sender
        // attribute.
        if (from.length() > 0) {
            if (groupChat != null && sender != null) {
                notifyMailMessage(0, senderName, from, timestamp, groupChat, sender);
            } else {
                notifyMessage(0, contentFlags | 4 | 0x80, senderName, from, timestamp, !notificationSent);
            }
        }
        AgentRuntime.imService.updateNotificationBar();

        /* Подтверждаем получение письма. */
        DataBuffer packet = new DataBuffer();
        // The acknowledgement, command 4126, echoes the two ints read at the start.
        packet.writeInt(flags);
        packet.writeInt(charset);
        DataBuffer block = buildPacket(sequence++, 4126, packet);
        packet.recycle();

        block.sendTo(connection);
    }

    /**
     * Передает учетной записи сообщение с темой.
     *
     * @param type      идентификатор сообщения
     * @param from      адрес отправителя
     * @param message   сообщение
     * @param date      дата отправки
     * @param name      имя группы чата
     * @param author    автор в многопользовательской группе
     */
    private void notifyMailMessage(int type, String from, String message, long date, String name, String author) {
        // Only the message text passes through mrimToIm; the other arguments reach
        // postGroupMessage unchanged.
        account.postGroupMessage(type, from, smileyParser.mrimToIm(message), date, name, author);
    }

    /**
     * Читает сообщение, уведомляет пользователя и подтверждает получение.
     *
     * @param dataContainer данные с сервера
     * @throws IOException в случае ошибок при разборе данных
     */
    private void handleMessage(DataBuffer dataContainer) throws IOException {
        MrimAccount account = this.account;
        String inviteLogin = null;

        int messageId = dataContainer.readInt();
        // Any bit of 0x200008 selects readRawString for the body, otherwise readAnsiString; bit
        // 0x80 means a length-prefixed block follows, which is skipped.
        int flags = dataContainer.readInt();
        String sender = dataContainer.readUnicodeString();
        String body;

        if ((flags & 0x200008) != 0) {
            body = dataContainer.readRawString();
        } else {
            body = dataContainer.readAnsiString();
        }

        if ((flags & 0x80) != 0) {
            dataContainer.skip(dataContainer.readInt());
        }

        // Conference traffic (0x400000) is parsed only when neither 0x4000 nor 0x400 is set; the
        // 0x4000 wakeup part is checked separately below, and neither path calls notifyMessage.
        if ((flags & 0x400000) != 0) {
            if ((flags & 0x4400) == 0) {
                dataContainer.readInt();
                int requestCode = dataContainer.readInt();
                String text = dataContainer.readAnsiString();
                switch (requestCode) {
                    case 0: {
                        String author = dataContainer.readUnicodeString();
                        notifyMailMessage(messageId, sender, body, System.currentTimeMillis(), text, author);
                        break;
                    }
                    case 2: {
                        dataContainer.readInt();
                        int count = dataContainer.readInt();
                        ArrayList list = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            list.add(dataContainer.readUnicodeString());
                        }
                        if (dataContainer.available() > 0) {
                            inviteLogin = dataContainer.readUnicodeString();
                        }
                        // userFlag is 0 when no inviter login follows, 1 when it equals
                        // account.getLogin2() and 2 otherwise.
                        int userFlag = inviteLogin == null ? 0 : inviteLogin.equals(account.getLogin2()) ? 1 : 2;
                        // peekByType leaves the request queued, so later member lists for the same
                        // id still find it; kind 9 came from sendContactListUpdate and kind 10
                        // from sendContactGroupUpdate.
                        MrimPacket packet = requests.peekByType(messageId);
                        if (packet != null) {
                            switch (packet.getWidth()) {
                                case 9:
                                    account.createRoom(list, userFlag, inviteLogin, ((ContactListPacket) packet).group);
                                    break;
                                case 10:
                                    account.updateGroupMembers(list, (ContactGroupPacket) packet);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 3:
                    case 8: {
                        // Codes 3 and 8 carry the conference title and a member list; a count
                        // below 1 posts no event.
                        String title = account.getContactName(dataContainer.readUnicodeString());
                        dataContainer.readInt();
                        int count = dataContainer.readInt();
                        if (count >= 1) {
                            ArrayList list = new ArrayList<>(count);
                            for (int i = 0; i < count; i++) {
                                list.add(account.getContactName(dataContainer.readString()));
                            }
                            account.onConferenceEvent(messageId, requestCode, sender, title, list);
                        }
                        break;
                    }
                    case 5:
                    case 7:
                    case 9: {
                        // Codes 5, 7 and 9 carry only the title, and onConferenceEvent receives
                        // null as the list.
                        String title = account.getContactName(dataContainer.readUnicodeString());
                        account.onConferenceEvent(messageId, requestCode, sender, title, null);
                        break;
                    }
                    default:
                        break;
                }
            }
            if ((flags & 0x4000) != 0) {
                dataContainer.readInt();
                dataContainer.readInt();
                dataContainer.readAnsiString();
                // For a wakeup, two ints and an ANSI string are skipped and the following string
                // goes to postWakeup.
                String urls = dataContainer.readString();
                account.postWakeup(messageId, sender, urls);
            }
        } else {
            // Plain messages are stamped with the arrival time, and the same login-plus-time key
            // as for mail decides the last argument.
            long sendDate = System.currentTimeMillis();
            notifyMessage(messageId, flags, sender, body, sendDate,
                    !AgentRuntime.notifications.containsOrAdd(account.getLogin() + ":mrim:" + sendDate, sendDate));
        }

        /* Подтверждаем получение, если флаг 4 не выставлен. */
        if ((flags & 4) == 0) {
            // The acknowledgement, command 4113, carries the sender and the message id; bit 4
            // suppresses it, as set by sendChatText's flags 12.
            DataBuffer packet = new DataBuffer();
            packet.writeString(sender);
            packet.writeInt(messageId);

            DataBuffer block = buildPacket(sequence++, 4113, packet);
            packet.recycle();

            block.sendTo(connection);
        }
    }

    /**
     * Передает учетной записи сообщение в зависимости от его флагов.
     *
     * @param messageId         идентификатор сообщения
     * @param flags             флаги
     * @param from              адрес отправителя
     * @param message           текст сообщения
     * @param time              время сообщения в миллисекундах
     * @param suppressSound     признак, передаваемый учетной записи вместе с обычным сообщением
     * @throws IOException в случае ошибок при разборе данных
     */
    private void notifyMessage(int messageId, int flags, String from, String message, long time,
                               boolean suppressSound) throws IOException {
        // Bits are tested in a fixed order, so a message with 0x808 is handled as flag 8 and never
        // reaches the 0x800 branch.
        if ((flags & 8) != 0) {
            /* Извлекаем данные запроса авторизации. */
            DataBuffer data = new DataBuffer();
            // The decoded block is a count followed by that many strings, raw when bit 0x200000 is
            // set and ANSI otherwise; at least two are needed, since parts[0] and parts[1] are
            // read.
            data.writeBytes(Base64Codec.decode(message));
            boolean recode = (flags & 0x200000) != 0;
            int count = data.readInt();
            String[] parts = new String[count];

            for (int i = 0; i < count; i++) {
                parts[i] = recode ? data.readRawString() : data.readAnsiString();
            }
            data.reset();

            String text = parts[0];
            String ui = parts[1];
            account.onContactMessage(messageId, from, text, ui, time);
        } else if ((flags & 0x400) != 0) {
            // Bit 0x400 only queues a contact check, and only while the contact list is shown; no
            // message is posted.
            if (AgentRuntime.imService.isContactListShownFlag()) { account.queueContactCheck(from); }
        } else if ((flags & 0x800) != 0) {
            MrimContact2 contact = account.findContactByLogin(from);

            // Bit 0x800 posts only for a known contact whose typing flag is false, with the sender
            // replaced by that contact's id.
            if (contact != null && !contact.typing) {
                from = contact.getId();
                account.postMessage(messageId, from, smileyParser.mrimToIm(message), time);
            }
        } else if ((flags & 0x4000) != 0) {
            // Bit 0x4000 posts a fixed localized text instead of the received body.
            account.postReadOnlyMessage(messageId, from, AgentRuntime.appContext.getString(R.string.chat_activity_wakyup_message),
                    time);
        } else {
            // All remaining messages go to postMessageFlagged with smileys converted and the
            // caller's last argument passed through.
            account.postMessageFlagged(messageId, from, smileyParser.mrimToIm(message), time, suppressSound);
        }
    }

    /**
     * Получает настройки пользователя с сервера.
     * @param dataContainer данные с сервера
     */
    private void handleUserInfo(DataBuffer dataContainer) throws IOException {
        final String NICKNAME = "MRIM.NICKNAME";
        final String STATUS_TEXT = "micblog.status.text";
        final String TIME_OFFSET = "timestamp";

        while (dataContainer.available() > 0) {
            // Each entry is a key string followed by its value; MRIM.NICKNAME goes to
            // setStatusText and micblog.status.text to setNickname, exactly as written. Unknown
            // keys are skipped by their int length prefix, so parsing stays aligned.
            String key = dataContainer.readString();
            if (NICKNAME.equals(key)) {
                String nickname = dataContainer.readAnsiString();
                account.setStatusText(nickname);
            } else if (STATUS_TEXT.equals(key)) {
                String statusText = dataContainer.readAnsiString();
                account.setNickname(statusText);
            } else if (TIME_OFFSET.equals(key)) {
                String timeOffsetString = dataContainer.readAnsiString();

                // A timestamp that fails to parse leaves the current time as the offset passed to
                // setTimeOffset.
                long offset = System.currentTimeMillis();
                try {
                    offset = Long.parseLong(timeOffsetString);
                } catch (Throwable e) { }

                AgentRuntime.setTimeOffset(offset);
            } else {
                /* Пропускаем неизвестные параметры. */
                dataContainer.skip(dataContainer.readInt());
            }
        }
    }

    /**
     * Разбор списка групп и добавление служебных групп.
     */
    private ArrayList readGroups(int groupCount, String groupFormat, DataBuffer stream)
            throws IOException {
        int groupFormatLength = groupFormat.length();
        MrimAccount account = this.account;
        ArrayList<MrimRoom> result = new ArrayList<MrimRoom>();

        final int GROUP_REGULAR_LIST = -1;
        final int GROUP_HIDDEN_LIST = -2;
        final int GROUP_RICH_LIST = -3;
        final int GROUP_PHONE_LIST = -4;
        final int GROUP_MY_LIST = -5;
        final int GROUP_CHILDREN_LIST = -6;

        // The "other" group with id -1 always comes first and is the fallback for contacts whose
        // group id matches nothing.
        result.add(new MrimRoom(account, GROUP_REGULAR_LIST, 0,
                AgentRuntime.appContext.getString(R.string.mrim_protocol_group_name_other)));

        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
            int groupId = stream.readInt();
            String groupName = stream.readAnsiString();

            // Server groups get their position as id and the read int as their second argument; a
            // read int with bit 1 set hides the group, but its fields are still consumed.
            if ((groupId & 1) == 0) {
                result.add(new MrimRoom(account, groupIndex, groupId, groupName));
            }

            // Format characters after the first two describe extra fields: 'u' is a 4-byte int and
            // anything else a length-prefixed value. Format "usuu" skips two 4-byte fields per
            // group.
            for (int index = 2; index < groupFormatLength; index++) {
                stream.skip(groupFormat.charAt(index) == 'u' ? 4 : stream.readInt());
            }
        }

        // Service groups follow the server groups with ids -3, -4, -5, -2 and -6, the last with
        // the fixed title "< ctg >"; readContacts finds them by these ids.
        result.add(new MrimRoom(account, GROUP_RICH_LIST, 0,
                AgentRuntime.appContext.getString(R.string.contact_list_group_name_conference)));
        result.add(new MrimRoom(account, GROUP_PHONE_LIST, 0,
                AgentRuntime.appContext.getString(R.string.mrim_protocol_group_name_phones)));
        result.add(new MrimRoom(account, GROUP_MY_LIST, 0,
                AgentRuntime.appContext.getString(R.string.mrim_protocol_group_name_wait_authorization)));
        result.add(new MrimRoom(account, GROUP_HIDDEN_LIST, 0,
                AgentRuntime.appContext.getString(R.string.mrim_protocol_group_name_temporary)));
        result.add(new MrimRoom(account, GROUP_CHILDREN_LIST, 0, "< ctg >"));

        return result;
    }

    /**
     * Разбор списка контактов после авторизации и подготовка списка для загрузки.
     */
    private ArrayList readContacts(String contactsFormat, DataBuffer stream, ArrayList groups)
            throws IOException {
        int contactsFormatLength = contactsFormat.length();
        ArrayList<Contact> result = new ArrayList<Contact>();
        MrimAccount account = this.account;

        /* Находим служебные группы. */
        ContactItem regularGroup, phoneGroup, waitingGroup;

        // The service groups are looked up once by id before the loop; a contact with no matching
        // group later falls back to regularGroup.
        regularGroup = ContactItem.findById(groups, -1);
        ContactItem.findById(groups, -3);
        phoneGroup = ContactItem.findById(groups, -4);
        waitingGroup = ContactItem.findById(groups, -5);

        // Contact indexes start at 20 and grow for every record, including records skipped below,
        // so an index always reflects the record's position in the list.
        for (int index = 20; stream.available() > 0; index++) {
            int flags = stream.readInt();
            int groupId = stream.readInt();
            String login = stream.readUnicodeString();
            // A missing or empty name falls back to the login, as far as
            // readUnicodeStringOrDefault does so.
            String name = stream.readUnicodeStringOrDefault(login);
            int serverFlags = stream.readInt();
            int statusUri = stream.readInt();
            String phone = MiscUtils.filterPhone(stream.readString());
            String first = stream.readString();
            String second = stream.readAnsiString();
            String third = stream.readAnsiString();
            int rawVersion = stream.readInt();
            int version = Build.VERSION.SDK_INT < 7 ? rawVersion & ~0x880 : rawVersion;
            String clientInfo = stream.readString();
            String statusText = null;
            long statusTime = 0, caps = 0;
            String extendedText = null;

            /* Читаем дополнительные поля по строке формата. */
            for (int i = 12; i < contactsFormatLength; i++) {
                // Positions 12 and 13 together form one long (hence the extra i++), 14 is a time
                // in seconds widened to milliseconds, 15 the status text and 17 the extended text;
                // position 16 and any from 18 on are skipped by their format character. A format
                // of 12 characters or fewer reads no extras.
                switch (i) {
                    case 12:
                        caps = stream.readLong();
                        i++;
                        break;

                    case 14:
                        statusTime = stream.readInt() * 1000L;
                        break;

                    case 15:
                        statusText = stream.readAnsiString();
                        break;

                    case 17:
                        extendedText = stream.readAnsiString();
                        break;

                    default:
                        if (contactsFormat.charAt(i) == 'u') {
                            stream.skip(4);
                            break;
                        }
                        stream.skip(stream.readInt());
                        break;
                }
            }

            boolean hasPhone;

            // Phone entries (login "phone" or flag 0x100000) get 0x100000, lose the 0x1c bits and
            // use the phone as login. With flags 0x100004 and an empty phone, the flags become
            // 0x100000 and then 0x100001, and bit 1 drops the entry.
            if (!"phone".equals(login) && (flags & 0x100000) == 0) {
                hasPhone = false;
            } else {
                flags = (0x100000 | flags) & ~0x1c;
                hasPhone = true;
                login = phone;

                if (phone.length() == 0) {
                    flags |= 1;
                }
            }

            // "@chat.agent" logins get flag 0x80, which builds them as MrimContactGroup, and lose
            // any phone string.
            if (login.endsWith("@chat.agent")) {
                flags |= 0x80;
                phone = "";
            }

            // Bit 0x10000 is cleared before storing, and any entry with bit 1 is left out of the
            // result.
            int contactFlags = flags & ~0x10000;

            if ((contactFlags & 1) == 0) {
                Contact reference;
                if ((contactFlags & 0x80) == 0) {
                    ContactItem group;
                    // Phone contacts go to the phone group, entries with server flag 1 to the
                    // waiting group, and all others to their own group or, when none matches, to
                    // the regular group.
                    if ((contactFlags & 0x100000) != 0) {
                        group = phoneGroup;
                    } else if ((serverFlags & 1) != 0) {
                        group = waitingGroup;
                    } else {
                        group = ContactItem.findById(groups, groupId);

                        if (group == null) {
                            group = regularGroup;
                        }
                    }

                    MrimStatusInfo newInfo = new MrimStatusInfo(caps, statusTime, statusText);

                    if (extendedText != null && extendedText.length() > 0) {
                        newInfo.setReply(true);
                        newInfo.setReplyTarget(extendedText);
                    }

                    MrimContact2 contact = new MrimContact2(account, index, 0, login, name, statusUri, group,
                            first, second, third, newInfo);
                    reference = contact;
                    contact.setFlagged((version & 0x800) != 0);
                    contact.setPhones(phone);
                    contact.setClientInfo(clientInfo);
                    contact.setPhone(hasPhone);
                    contact.setUnauthorized((serverFlags & 1) != 0);
                    contact.setFlags(contactFlags);

                    // Details already loaded for the same login are carried over to the new
                    // object, so a list reload keeps them.
                    MrimContact2 existing = this.account.findContact(login);

                    if (existing != null && existing.getDetails() != null) {
                        contact.setDetails(existing.getDetails());
                    }
                } else {
                    reference = new MrimContactGroup(account, name, index, login);
                    ((MrimContactGroup) reference).setFlags(contactFlags);
                }
                result.add(reference);
            }
        }

        return result;
    }

    /**
     * Изменяет флаги контакта и ставит запрос в очередь.
     *
     * @param contact контакт
     * @param flags   новые флаги
     */
    public final void sendContactFlags(MrimContact2 contact, int flags) {
        // The sequence is captured before sending so the queued ContactAttributePacket matches the
        // reply. Voice-capable contacts go through sendContactAction (command 4121) and others
        // through a 4123 flags request; an IOException returns before anything is queued.
        int sequence = this.sequence;
        if (contact.supportsVoice()) {
            try {
                sendContactAction(flags, contact.getServerStatus(), contact.getId(),
                        contact.getTitle(), null);
            } catch (IOException e) {
                return;
            }
        } else {
            buildContactFlags(contact, flags).sendTo(connection);
        }
        requests.enqueue(new ContactAttributePacket(sequence, contact, flags));
    }

    /**
     * Изменяет флаги конференции.
     *
     * @param contactGroup конференция
     * @param modifier     новые флаги
     */
    public final void sendContactGroupFlags(MrimContactGroup contactGroup, int modifier) {
        // Same matching as sendContactFlags: the captured sequence equals the one used by
        // buildPacket below, and the reply is handled by case 14 of the 4124 branch.
        int sequence = this.sequence;

        DataBuffer buffer = new DataBuffer();
        buffer.writeInt(contactGroup.getItemId());
        buffer.writeInt(modifier);
        buffer.writeInt(0);
        buffer.writeString(contactGroup.getId());
        buffer.writeUnicodeString(contactGroup.getTitle());
        buffer.writeString((String) null);

        DataBuffer packet = buildPacket(this.sequence++, 4123, buffer);
        buffer.recycle();
        packet.sendTo(connection);

        requests.enqueue(new ContactAttributePacket(sequence, contactGroup, modifier));
    }

    /**
     * Добавляет контакту флаг 0x01.
     *
     * @param contact контакт
     */
    public final void sendContactHide(MrimContact2 contact) {
        // Setting bit 1 is the change that readContacts treats as a dropped entry; the
        // StatusPacket makes the 4124 reply go through case 6 to account.deleteContact.
        int sequence = this.sequence;
        buildContactFlags(contact, contact.getFlags2() | 0x01).sendTo(connection);
        requests.enqueue(new StatusPacket(sequence, contact));
    }

    /**
     * Изменяет имя контакта.
     *
     * @param contact контакт
     * @param note    новое имя
     */
    public final void sendContactNote(MrimContact2 contact, String note) {
        // The note replaces the title field of the 4123 record while flags, server status and
        // phones are sent unchanged; case 5 of the 4124 reply stores it as the contact's name on
        // success.
        int sequence = this.sequence;

        DataBuffer buffer = new DataBuffer();
        buffer.writeInt(contact.getItemId());
        buffer.writeInt(contact.getFlags2());
        buffer.writeInt(contact.getServerStatus());
        buffer.writeString(contact.getId());
        buffer.writeUnicodeString(note);
        buffer.writeString(contact.getPhonesString());

        DataBuffer packet = buildPacket(this.sequence++, 4123, buffer);
        buffer.recycle();
        packet.sendTo(connection);

        requests.enqueue(new MrimContactTextPacket(sequence, contact, note));
    }

    /**
     * Изменяет телефоны контакта.
     *
     * @param Nick_name новая строка телефонов
     */
    public final void sendContactName(MrimContact2 contact, String Nick_name) {
        // Here the title stays and the new string replaces the phones field; case 2 of the 4124
        // reply stores it through setPhones on success.
        int sequence = this.sequence;

        DataBuffer buffer = new DataBuffer();
        buffer.writeInt(contact.getItemId());
        buffer.writeInt(contact.getFlags2());
        buffer.writeInt(contact.getServerStatus());
        buffer.writeString(contact.getId());
        buffer.writeUnicodeString(contact.getTitle());
        buffer.writeString(Nick_name);

        DataBuffer packet = buildPacket(this.sequence++, 4123, buffer);

        buffer.recycle();
        packet.sendTo(connection);
        requests.enqueue(new MrimMessagePacket(sequence, contact, Nick_name));
    }

    /**
     * Отправляет пакет 4153 с адресатом и текстом.
     *
     * @param login адресат
     * @param url   текст
     */
    public final MrimEvent requestFileTransfer(String login, String url) {
        MrimEvent event;
        event = null;
        if (isConnected()) {
            // The event carries the sequence of the 4153 packet and is marked deleted, unread and
            // urgent; nothing is sent, and null returned, when not connected.
            int seq = sequence;

            DataBuffer buffer = new DataBuffer();
            buffer.writeInt(0);
            buffer.writeString(login);
            buffer.writeUnicodeString(url);

            DataBuffer packet = buildPacket(sequence++, 4153, buffer);
            buffer.recycle();
            packet.sendTo(connection);

            event = new MrimEvent(1, 2, url, System.currentTimeMillis(), seq);
            event.markDeleted();
            event.markUnread();
            event.setUrgent(true);
        }

        return event;
    }

    /**
     * Создает пакет с заголовком протокола.
     *
     * @param seq     идентификатор пакета
     * @param command команда
     * @param payload блок данных для передачи серверу
     * @return пакет с заголовком
     */
    private static DataBuffer buildPacket(int seq, int command, DataBuffer payload) {
        // The header is 44 bytes: five ints and 24 zero bytes. A 12-byte payload gives a 56-byte
        // packet whose length field is 12, and a null payload gives length 0.
        int payloadLength = (payload != null ? payload.available() : 0);
        DataBuffer buffer = new DataBuffer(payloadLength + 44);

        // The first two ints are fixed constants and the payload length sits at offset 16, the
        // offsets handlePacket reads back.
        buffer.writeInt(-559038737);
        buffer.writeInt(65558);
        buffer.writeInt(seq);
        buffer.writeInt(command);
        buffer.writeInt(payloadLength);
        buffer.writeZeros(24);
        buffer.writeBuffer(payload);

        return buffer;
    }

    /**
     * Отправляет данные статистики.
     *
     * @param values четыре значения
     * @return пакет для отправки
     */
    public final DataBuffer sendStatsReport(int[] values) {
        // The packet is built and returned but not sent, though it still uses up a sequence
        // number; values needs at least four entries.
        DataBuffer message_data = new DataBuffer();
        message_data.writeInt(values[0]);
        message_data.writeInt(values[1]);
        message_data.writeInt(values[2]);
        message_data.writeInt(values[3]);

        DataBuffer result = buildPacket(sequence++, 4166, message_data);
        message_data.recycle();

        return result;
    }

    /**
     * Создает пакет с запросом по конференции.
     *
     * @param contact конференция
     * @return пакет для отправки
     */
    private DataBuffer buildMultiChatPacket(MrimContactGroup contact) {
        // The record is flags 128, the conference id, eight zero bytes and the ints 4 and 1, sent
        // as message command 4104; the number it consumes is the one callers captured for the
        // queue.
        DataBuffer buffer = new DataBuffer();
        buffer.writeInt(128);
        buffer.writeString(contact.getId());
        buffer.writeZeros(8);
        buffer.writeInt(4);

        buffer.writeInt(1);

        DataBuffer packet = buildPacket(sequence++, 4104, buffer);
        buffer.recycle();

        return packet;
    }

    /**
     * Создает ответ на передачу файлов.
     *
     * @param type      код ответа
     * @param contact   контакт
     * @param message   строка ответа
     * @return пакет для отправки
     */
    private DataBuffer buildContactAction(int type, MrimContact2 contact, String message) {
        // The transfer id comes from multiChat, or 0 when no receiver is active; the answer goes
        // out as command 4135.
        DataBuffer message_data = new DataBuffer();
        message_data.writeInt(type);
        message_data.writeString(contact.getId());
        message_data.writeInt(multiChat != null ? multiChat.getTransferId() : 0);
        message_data.writeUnicodeString(message);
        message_data.writeInt(0);

        DataBuffer result = buildPacket(sequence++, 4135, message_data);
        message_data.recycle();
        return result;
    }

    /**
     * Создает запрос добавления контакта.
     *
     * @param msgId            флаги
     * @param a2               идентификатор группы
     * @param contact          логин контакта
     * @param authBlockCrypted имя контакта
     * @param myLogin          вторая строка блока авторизации
     * @return пакет для отправки
     * @throws IOException в случае ошибок при работе с буфером
     */
    private DataBuffer buildContactRequest(int msgId, int a2, String contact,
                                           String authBlockCrypted, String myLogin) throws IOException {
        // The request is flags, group id, login, name and an int 0, then a Base64 block holding
        // the count 2 and two unicode strings: the account login and the last argument, which
        // callers may pass as null.
        DataBuffer temporaryData = new DataBuffer();
        temporaryData.writeInt(msgId);
        temporaryData.writeInt(a2);
        temporaryData.writeString(contact);
        temporaryData.writeUnicodeString(authBlockCrypted);
        temporaryData.writeInt(0);

        String[] data = { account.getLogin(), myLogin };
        DataBuffer specialData = new DataBuffer();
        specialData.writeInt(2);
        for (int i = 0; i < 2; i++) {
            specialData.writeUnicodeString(data[i]);
        }

        byte[] logins = new byte[specialData.available()];
        specialData.readFully(logins);

        /* Блок авторизации передается в Base64. */
        temporaryData.writeString(Base64Codec.encode(logins));
        temporaryData.writeInt(0);

        DataBuffer resultData = buildPacket(sequence++, 4121, temporaryData);
        temporaryData.recycle();
        return resultData;
    }

    /**
     * Создает запрос на создание конференции.
     *
     * @param myLogin        логин конференции
     * @param title          заголовок конференции
     * @param multiChatIds   участники
     * @return пакет для отправки
     */
    private DataBuffer buildMultiChatRequest(String myLogin, String title,
                                             ArrayList multiChatIds) {
        // The participant list is a count and their ids in a nested block, followed by the title
        // only when it is not null. It sits behind flags 128, eight zero bytes, the login and
        // twelve zero bytes in a 4121 packet, the same command used for adding contacts.
        DataBuffer userLoginsBuffer = new DataBuffer();
        userLoginsBuffer.writeInt(multiChatIds.size());
        for (Object id : multiChatIds) {
            userLoginsBuffer.writeString(((Contact) id).getId());
        }

        DataBuffer body = new DataBuffer();

        body.writeNested(userLoginsBuffer);
        if (title != null) {
            body.writeString(title);
        }
        userLoginsBuffer.recycle();

        DataBuffer buffer = new DataBuffer();
        buffer.writeInt(128);

        buffer.writeZeros(8);
        buffer.writeUnicodeString(myLogin);
        buffer.writeZeros(12);
        buffer.writeNested(body);
        body.recycle();

        DataBuffer result = buildPacket(sequence++, 4121, buffer);
        buffer.recycle();
        return result;
    }

    /**
     * Создает пакет 4128 с указанным логином.
     *
     * @param contact логин
     * @return пакет для отправки
     */
    private DataBuffer buildLookup(String contact) {
        DataBuffer buffer = new DataBuffer();
        // The lookup is a single login string under command 4128; handleReply sends one after
        // every successful add.
        buffer.writeString(contact);
        DataBuffer packet = buildPacket(sequence++, 4128, buffer);
        buffer.recycle();

        return packet;
    }

    /**
     * Создает запрос изменения флагов контакта.
     * @param contact контакт
     * @param status  новые флаги
     * @return пакет для отправки
     */
    private DataBuffer buildContactFlags(MrimContact2 contact, int status) {
        DataBuffer buffer = new DataBuffer();
        // The record is item id, the new flags, server status, login, title and phones, the same
        // order used by sendContactNote and sendContactName, so only the flags field differs.
        buffer.writeInt(contact.getItemId());
        buffer.writeInt(status);
        buffer.writeInt(contact.getServerStatus());
        buffer.writeString(contact.getId());
        buffer.writeUnicodeString(contact.getTitle());
        buffer.writeString(contact.getPhonesString());

        DataBuffer body = buildPacket(sequence++, 4123, buffer);
        buffer.recycle();

        return body;
    }

    /**
     * Возвращает признак загруженного списка контактов.
     *
     * @return признак входа
     */
    public final boolean isLoggedIn() { return loggedIn; }

    /** Интервал пинга в секундах, присланный сервером. */
    int pingIntervalSec;

    /** Интервал пинга в миллисекундах. */
    int pingTimeoutMs;

    /** Сведения о модели устройства. */
    String osInfo;

    /** Сведения о версии системы. */
    String extendedOsInfo;

    /** Сокет первичного соединения. */
    NumberConnection socket;

    /** Соединение, используемое для обмена пакетами с сервером. */
    PacketReader connection;

    /** Связанная с протоколом учетная запись. */
    MrimAccount account;

    /** Обработчик событий соединения с сервером. */
    final Handler connectHandler = new MrimEventHandler(this);

    /** Обработчик событий первичного сокета. */
    private final Handler socketHandler = new MrimConnectHandler(this);

    /** Обработчик таймеров отправленных сообщений. */
    private final Handler timerHandler = new MrimMessageHandler(this);

    /** Обработчик отложенного пинга. */
    Handler handler = new Handler();

    /** Задача пинга соединения с сервером. */
    Runnable pingRunnable = new MrimKeepAliveTask(this);

    /** Преобразование смайлов Mrim в локальный вид и наоборот. */
    private SmileyTranslator smileyParser;

    /** Отправитель файлов. */
    FileSender chatSession;

    /** Состояние соединения. */
    int connectionState;

    /** Последовательность пакета. */
    int sequence;

    /** Флаги клиента, передаваемые серверу. */
    int clientFlags = 2262;

    /** Идентификатор звонка. */
    int callId;

    /** Признак загруженного списка контактов. */
    boolean loggedIn;

    /** Получатель файлов. */
    FileReceiver multiChat;
}
