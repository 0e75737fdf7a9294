package com.RalriMex.ChatFiles;

/**
 * Type of ChatListAdapter1's _crypt field. Nothing calls into it: chat text is encrypted and
 * decrypted through MedicineMainActivity.getEncryptedText/getDecryptedText.
 */
public class CryptLib {
}
