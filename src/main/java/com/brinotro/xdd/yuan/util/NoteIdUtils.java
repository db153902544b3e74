/*
 * Converts server ids to fixed-width string ids and back, searches and inserts into NoteStoreItem
 * lists ordered by combinId string, checks for a demo account and computes MD5 hex digests.
 * Prefixed ids are ten 'f' characters plus the id zero-padded to 14 digits. Combined ids are the
 * 14-digit id, an underscore and a suffix, so string order follows numeric order for non-negative
 * ids of up to 14 digits. A single shared MD5 instance is used under a lock on itself.
 */
package com.brinotro.xdd.yuan.util;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.entity.NoteStoreItem;
import com.brinotro.xdd.yuan.error.AppException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public final class NoteIdUtils {
    private static final String PREFIXED_ID_PREFIX = "ffffffffff";

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F' };

    public static String toPrefixedId(long idInServer) {
        // For example, 42 becomes "ffffffffff00000000000042".
        return String.format("%s%014d", PREFIXED_ID_PREFIX, idInServer);
    }

    public static boolean isPrefixedId(String id) {
        // Only the ten-character prefix is checked; the rest of the string is not validated.
        return id.startsWith(PREFIXED_ID_PREFIX);
    }

    public static long parseIdSuffix(String prefixedId) {
        long ret = -1;

        // Everything after the first ten characters is parsed, so "ffffffffff00000000000042" gives
        // 42. Short or non-numeric input gives -1.
        if (prefixedId != null && prefixedId.length() >= 14) {
            String suffix = prefixedId.substring(10);
            try {
                ret = Long.parseLong(suffix);
            } catch (NumberFormatException e) {
                // never mind
            }
        }

        return ret;
    }

    public static String combineIdWithSuffix(long idInServer, String suffix) {
        // For example, 42 with suffix "a1" gives "00000000000042_a1".
        return String.format("%s_%s", String.format("%014d", idInServer), suffix);
    }


    public static long parseLeadingId(String idAndSuffix) {
        long ret = -1;

        if (idAndSuffix != null && idAndSuffix.length() >= 14) {
            // The first 14 characters must all be digits, otherwise -1 is returned.
            String idInServer = idAndSuffix.substring(0, 14);
            try {
                ret = Long.parseLong(idInServer);
            } catch (NumberFormatException e) {
                // never mind
            }
        }

        return ret;
    }

    public static String extractSuffix(String combinId) {
        String ret = null;

        // Index 14 holds the separator, so the suffix starts at 15. A string of exactly 15
        // characters yields an empty suffix.
        if (combinId != null && combinId.length() >= 15) {
            ret = combinId.substring(15);
        }

        return ret;
    }

    /**
     * Returns the index of an exact combinId match, or -1. descendingOrder must match how the list
     * is sorted, because it flips which half is kept.
     */
    public static int binarySearchCombinId(String beforeIdAndSuffix, boolean descendingOrder,
            ArrayList<NoteStoreItem> storeItems) {
        int ret = -1;

        if (beforeIdAndSuffix != null && storeItems != null && storeItems.size() != 0) {
            int searchSize = storeItems.size();
            int low = 0;
            int high = searchSize - 1;

            if (descendingOrder) {
                while (low <= high) {
                    int mid = (low + high) / 2;
                    NoteStoreItem storeItem = storeItems.get(mid);

                    // A null item or a null combinId at a probe stops the search with -1.
                    if (storeItem != null && storeItem.combinId != null) {
                        String midValue = storeItem.combinId;
                        int comp = midValue.compareTo(beforeIdAndSuffix);

                        if (comp < 0) {
                            high = mid - 1;
                        } else if (comp > 0) {
                            low = mid + 1;
                        } else {
                            ret = mid;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } else {
                while (low <= high) {
                    int mid = (low + high) / 2;
                    NoteStoreItem storeItem = storeItems.get(mid);

                    if (storeItem != null && storeItem.combinId != null) {
                        String midValue = storeItem.combinId;
                        int comp = midValue.compareTo(beforeIdAndSuffix);

                        if (comp < 0) {
                            low = mid + 1;
                        } else if (comp > 0) {
                            high = mid - 1;
                        } else {
                            ret = mid;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * 使用二分法在已按降序规则排好序的列表中找到该id应插入的目标位置
     */
    public static int insertionIndex(String idAndSuffix, ArrayList<NoteStoreItem> storeItems) {
        int ret = 0;

        if (storeItems != null && storeItems.size() != 0) {
            int low = 0;
            int high = storeItems.size() - 1;

            // An id above the first element goes to index 0 and one below the last goes to the
            // end. Every element and its combinId must be non-null.
            if (storeItems.get(0).combinId.compareTo(idAndSuffix) < 0) {
                ret = 0;
            } else if (storeItems.get(high).combinId.compareTo(idAndSuffix) > 0) {
                ret = storeItems.size();
            } else {
                while (low <= high) {
                    int mid = (low + high) / 2;
                    int comp = storeItems.get(mid).combinId.compareTo(idAndSuffix);

                    // Example: for ["300_a","200_a","100_a"] and "250_a", probe 1 sorts lower, so
                    // ret is 1. Probe 0 sorts higher, so ret stays 1 and the id goes between 300
                    // and 200.
                    if (comp < 0) {
                        high = mid - 1;
                        ret = mid;
                    } else if (comp > 0) {
                        low = mid + 1;
                        ret = mid + 1;
                    } else {
                        // An equal id is placed right after the existing one.
                        ret = mid + 1;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    public static boolean isDemoAccount() {
        Account cur_acc = AccountDao.getCurrentAccount();
        // No current account counts as a demo account.
        return cur_acc == null || cur_acc.isDemo();
    }

    /**
     * Built at class load; if MD5 is unavailable, the AppException is thrown from static
     * initialization.
     */
    private static final MessageDigest md5Digest = createMd5Digest();

    private static MessageDigest createMd5Digest() {
        MessageDigest result = null;
        try {
            result = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new AppException(30000, e);
        } catch (NullPointerException e) {
            throw new AppException(30000, e);
        }
        return result;
    }

    public static String md5Hex(String text) {
        try {
            byte[] data;

            // MessageDigest keeps internal state, so update and digest run under one lock.
            // digest() resets it for the next caller, and null text hashes empty input.
            synchronized (md5Digest) {
                if (text != null) {
                    md5Digest.update(text.getBytes("UTF-8"));
                }

                data = md5Digest.digest();
            }

            char[] dataChars = new char[data.length * 2];
            for (int i = 0; i < data.length; i++) {
                // Each byte becomes two upper-case hex digits, high nibble first, so a 16-byte MD5
                // gives 32 characters.
                dataChars[i * 2] = HEX_DIGITS[(data[i] & 0xF0) >> 4];
                dataChars[i * 2 + 1] = HEX_DIGITS[data[i] & 0x0F];
            }

            return new StringBuilder().append(dataChars).toString();
        } catch (Exception e) {
            throw new AppException(30000, e);
        }
    }
}
