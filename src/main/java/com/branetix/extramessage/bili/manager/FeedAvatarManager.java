/*
 * Holds one shared set of seven avatar slots (e1, e2, s1 to s5), each pairing a list of FeedAvatar
 * records with a selected avatar-level string. Callers fill the lists through the list getters,
 * which hand out the live ArrayLists. refreshAvatars then sorts each list newest-first and writes
 * either the newest entry's level or "DEFAULT" into the matching string field. reset empties the
 * lists in place and sets every string to "", so "DEFAULT" values come back only after another
 * refresh. Every access in refreshAvatars goes through getInstance, so all callers share the same
 * lists and selections.
 */
package com.branetix.extramessage.bili.manager;

import com.branetix.extramessage.bili.model.system.FeedAvatar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedAvatarManager {

    /**
     * Created lazily by getInstance and stays null until the first call.
     */
    private static FeedAvatarManager instance;

    /**
     * Selected level for the e1 slot: null before any refresh, "" after reset, otherwise a
     * FeedAvatar level or "DEFAULT"; the other six string fields follow the same rule for their
     * own list.
     */
    private String e1Avatar;
    private String e2Avatar;
    private String s1Avatar;
    private String s2Avatar;
    private String s3Avatar;
    private String s4Avatar;
    private String s5Avatar;

    /**
     * The same object that getE1AvatarList returns, so entries added there are what refreshAvatars
     * sorts and reads; reset clears it in place rather than replacing it, and the other six lists
     * behave the same way.
     */
    private List<FeedAvatar> e1Avatars = new ArrayList<>();
    private List<FeedAvatar> e2Avatars = new ArrayList<>();
    private List<FeedAvatar> s1Avatars = new ArrayList<>();
    private List<FeedAvatar> s2Avatars = new ArrayList<>();
    private List<FeedAvatar> s3Avatars = new ArrayList<>();
    private List<FeedAvatar> s4Avatars = new ArrayList<>();
    private List<FeedAvatar> s5Avatars = new ArrayList<>();

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test under the class lock stops two threads that both saw null from each building
     * an instance.
     */
    public static FeedAvatarManager getInstance() {
        if (instance == null) {
            synchronized (FeedAvatarManager.class) {
                if (instance == null) {
                    instance = new FeedAvatarManager();
                }
            }
        }
        return instance;
    }

    /**
     * 各列表按时间倒序排列，取最新一项的头像等级
     */
    public static void refreshAvatars() {

        // 这里其实可以封装成一个方法集合
        List<FeedAvatar> e1List = FeedAvatarManager.getInstance().getE1AvatarList();
        // Sorting is skipped for zero or one element because there is nothing to order; the sort
        // happens in place, so the order callers see through getE1AvatarList changes as well.
        if (e1List.size() > 1) {
            Collections.sort(e1List, new Comparator<FeedAvatar>() {
                @Override
                public int compare(FeedAvatar o1, FeedAvatar o2) {
                    return compareByTime(o1, o2);
                }

                public int compareByTime(FeedAvatar o1, FeedAvatar o2) {
                    // Orders by descending time: a larger getTime() comes first and equal times
                    // compare as 0. Because Collections.sort is stable, tied entries keep their
                    // insertion order.
                    return o1.getTime() > o2.getTime() ? -1
                            : o1.getTime() < o2.getTime() ? 1 : 0;
                }
            });
        }
        // An empty list sets the slot to "DEFAULT" instead of leaving the previous value in place.
        if (e1List.size() == 0) {
            FeedAvatarManager.getInstance().setE1Avatar("DEFAULT");
        } else {
            // Only the newest entry decides the slot: its level is used when its transaction id is
            // null or any value other than "0", and an id of exactly "0" gives "DEFAULT". Example:
            // entries (time 100, id "5", level "A") and (time 200, id "0", level "B") sort with B
            // first, so e1 becomes "DEFAULT" even though A has a usable id.
            FeedAvatar feedAvatar = e1List.get(0);
            if (feedAvatar != null && feedAvatar.getTransaction_id() != null && !feedAvatar.getTransaction_id().equals("0")) {
                FeedAvatarManager.getInstance().setE1Avatar(e1List.get(0).getAvatarLevel());
            } else if (feedAvatar.getTransaction_id() == null) {
                FeedAvatarManager.getInstance().setE1Avatar(e1List.get(0).getAvatarLevel());
            } else {
                FeedAvatarManager.getInstance().setE1Avatar("DEFAULT");
            }
        }

        // Same newest-first selection as the e1 block, applied to the e2 list and field.
        List<FeedAvatar> e2List = FeedAvatarManager.getInstance().getE2AvatarList();
        if (e2List.size() > 1) {
            Collections.sort(e2List, new Comparator<FeedAvatar>() {
                @Override
                public int compare(FeedAvatar o1, FeedAvatar o2) {
                    return compareByTime(o1, o2);
                }

                public int compareByTime(FeedAvatar o1, FeedAvatar o2) {
                    return o1.getTime() > o2.getTime() ? -1
                            : o1.getTime() < o2.getTime() ? 1 : 0;
                }
            });
        }
        if (e2List.size() == 0) {
            FeedAvatarManager.getInstance().setE2Avatar("DEFAULT");
        } else {
            FeedAvatar feedAvatar = e2List.get(0);
            if (feedAvatar != null && feedAvatar.getTransaction_id() != null && !feedAvatar.getTransaction_id().equals("0")) {
                FeedAvatarManager.getInstance().setE2Avatar(e2List.get(0).getAvatarLevel());
            } else if (feedAvatar.getTransaction_id() == null) {
                FeedAvatarManager.getInstance().setE2Avatar(e2List.get(0).getAvatarLevel());
            } else {
                FeedAvatarManager.getInstance().setE2Avatar("DEFAULT");
            }
        }

        // Same selection for the s1 list; the s2, s3 and s4 blocks below repeat it for their own
        // list and field.
        List<FeedAvatar> s1List = FeedAvatarManager.getInstance().getS1AvatarList();
        if (s1List.size() > 1) {
            Collections.sort(s1List, new Comparator<FeedAvatar>() {
                @Override
                public int compare(FeedAvatar o1, FeedAvatar o2) {
                    return compareByTime(o1, o2);
                }

                public int compareByTime(FeedAvatar o1, FeedAvatar o2) {
                    return o1.getTime() > o2.getTime() ? -1
                            : o1.getTime() < o2.getTime() ? 1 : 0;
                }
            });
        }
        if (s1List.size() == 0) {
            FeedAvatarManager.getInstance().setS1Avatar("DEFAULT");
        } else {
            FeedAvatar feedAvatar = s1List.get(0);
            if (feedAvatar != null && feedAvatar.getTransaction_id() != null && !feedAvatar.getTransaction_id().equals("0")) {
                FeedAvatarManager.getInstance().setS1Avatar(s1List.get(0).getAvatarLevel());
            } else if (feedAvatar.getTransaction_id() == null) {
                FeedAvatarManager.getInstance().setS1Avatar(s1List.get(0).getAvatarLevel());
            } else {
                FeedAvatarManager.getInstance().setS1Avatar("DEFAULT");
            }
        }

        List<FeedAvatar> s2List = FeedAvatarManager.getInstance().getS2AvatarList();
        if (s2List.size() > 1) {
            Collections.sort(s2List, new Comparator<FeedAvatar>() {
                @Override
                public int compare(FeedAvatar o1, FeedAvatar o2) {
                    return compareByTime(o1, o2);
                }

                public int compareByTime(FeedAvatar o1, FeedAvatar o2) {
                    return o1.getTime() > o2.getTime() ? -1
                            : o1.getTime() < o2.getTime() ? 1 : 0;
                }
            });
        }
        if (s2List.size() == 0) {
            FeedAvatarManager.getInstance().setS2Avatar("DEFAULT");
        } else {
            FeedAvatar feedAvatar = s2List.get(0);
            if (feedAvatar != null && feedAvatar.getTransaction_id() != null && !feedAvatar.getTransaction_id().equals("0")) {
                FeedAvatarManager.getInstance().setS2Avatar(s2List.get(0).getAvatarLevel());
            } else if (feedAvatar.getTransaction_id() == null) {
                FeedAvatarManager.getInstance().setS2Avatar(s2List.get(0).getAvatarLevel());
            } else {
                FeedAvatarManager.getInstance().setS2Avatar("DEFAULT");
            }
        }

        List<FeedAvatar> s3List = FeedAvatarManager.getInstance().getS3AvatarList();
        if (s3List.size() > 1) {
            Collections.sort(s3List, new Comparator<FeedAvatar>() {
                @Override
                public int compare(FeedAvatar o1, FeedAvatar o2) {
                    return compareByTime(o1, o2);
                }

                public int compareByTime(FeedAvatar o1, FeedAvatar o2) {
                    return o1.getTime() > o2.getTime() ? -1
                            : o1.getTime() < o2.getTime() ? 1 : 0;
                }
            });
        }
        if (s3List.size() == 0) {
            FeedAvatarManager.getInstance().setS3Avatar("DEFAULT");
        } else {
            FeedAvatar feedAvatar = s3List.get(0);
            if (feedAvatar != null && feedAvatar.getTransaction_id() != null && !feedAvatar.getTransaction_id().equals("0")) {
                FeedAvatarManager.getInstance().setS3Avatar(s3List.get(0).getAvatarLevel());
            } else if (feedAvatar.getTransaction_id() == null) {
                FeedAvatarManager.getInstance().setS3Avatar(s3List.get(0).getAvatarLevel());
            } else {
                FeedAvatarManager.getInstance().setS3Avatar("DEFAULT");
            }
        }

        List<FeedAvatar> s4List = FeedAvatarManager.getInstance().getS4AvatarList();
        if (s4List.size() > 1) {
            Collections.sort(s4List, new Comparator<FeedAvatar>() {
                @Override
                public int compare(FeedAvatar o1, FeedAvatar o2) {
                    return compareByTime(o1, o2);
                }

                public int compareByTime(FeedAvatar o1, FeedAvatar o2) {
                    return o1.getTime() > o2.getTime() ? -1
                            : o1.getTime() < o2.getTime() ? 1 : 0;
                }
            });
        }
        if (s4List.size() == 0) {
            FeedAvatarManager.getInstance().setS4Avatar("DEFAULT");
        } else {
            FeedAvatar feedAvatar = s4List.get(0);
            if (feedAvatar != null && feedAvatar.getTransaction_id() != null && !feedAvatar.getTransaction_id().equals("0")) {
                FeedAvatarManager.getInstance().setS4Avatar(s4List.get(0).getAvatarLevel());
            } else if (feedAvatar.getTransaction_id() == null) {
                FeedAvatarManager.getInstance().setS4Avatar(s4List.get(0).getAvatarLevel());
            } else {
                FeedAvatarManager.getInstance().setS4Avatar("DEFAULT");
            }
        }

        // Last of the seven identical blocks, for s5; a change to the selection rule has to be
        // made in every block to keep the slots consistent.
        List<FeedAvatar> s5List = FeedAvatarManager.getInstance().getS5AvatarList();
        if (s5List.size() > 1) {
            Collections.sort(s5List, new Comparator<FeedAvatar>() {
                @Override
                public int compare(FeedAvatar o1, FeedAvatar o2) {
                    return compareByTime(o1, o2);
                }

                public int compareByTime(FeedAvatar o1, FeedAvatar o2) {
                    return o1.getTime() > o2.getTime() ? -1
                            : o1.getTime() < o2.getTime() ? 1 : 0;
                }
            });
        }
        if (s5List.size() == 0) {
            FeedAvatarManager.getInstance().setS5Avatar("DEFAULT");
        } else {
            FeedAvatar feedAvatar = s5List.get(0);
            if (feedAvatar != null && feedAvatar.getTransaction_id() != null && !feedAvatar.getTransaction_id().equals("0")) {
                FeedAvatarManager.getInstance().setS5Avatar(s5List.get(0).getAvatarLevel());
            } else if (feedAvatar.getTransaction_id() == null) {
                FeedAvatarManager.getInstance().setS5Avatar(s5List.get(0).getAvatarLevel());
            } else {
                FeedAvatarManager.getInstance().setS5Avatar("DEFAULT");
            }
        }

        StringBuilder avatar = new StringBuilder();
        avatar.append("\n" + "头像: " + "\n" + "e1: " + FeedAvatarManager.getInstance().getE1Avatar() + "\n");
        avatar.append("头像: " + "\n" + "e2: " + FeedAvatarManager.getInstance().getE2Avatar() + "\n");
        avatar.append("头像: " + "\n" + "s1: " + FeedAvatarManager.getInstance().getS1Avatar() + "\n");
        avatar.append("头像: " + "\n" + "s2: " + FeedAvatarManager.getInstance().getS2Avatar() + "\n");
        avatar.append("头像: " + "\n" + "s3: " + FeedAvatarManager.getInstance().getS3Avatar() + "\n");
        avatar.append("头像: " + "\n" + "s4: " + FeedAvatarManager.getInstance().getS4Avatar() + "\n");
        avatar.append("头像: " + "\n" + "s5: " + FeedAvatarManager.getInstance().getS5Avatar() + "\n");
    }

    public String getE1Avatar() {
        return e1Avatar;
    }

    public void setE1Avatar(String e1Avatar) {
        this.e1Avatar = e1Avatar;
    }

    public String getE2Avatar() {
        return e2Avatar;
    }

    public void setE2Avatar(String e2Avatar) {
        this.e2Avatar = e2Avatar;
    }

    public String getS1Avatar() {
        return s1Avatar;
    }

    public void setS1Avatar(String s1Avatar) {
        this.s1Avatar = s1Avatar;
    }

    public String getS2Avatar() {
        return s2Avatar;
    }

    public void setS2Avatar(String s2Avatar) {
        this.s2Avatar = s2Avatar;
    }

    public String getS3Avatar() {
        return s3Avatar;
    }

    public void setS3Avatar(String s3Avatar) {
        this.s3Avatar = s3Avatar;
    }

    public String getS4Avatar() {
        return s4Avatar;
    }

    public String getS5Avatar() {
        return s5Avatar;
    }

    public void setS5Avatar(String s5Avatar) {
        this.s5Avatar = s5Avatar;
    }

    public void setS4Avatar(String s4Avatar) {
        this.s4Avatar = s4Avatar;
    }

    /**
     * Returns the live list, not a copy: entries added here feed the next refreshAvatars, and that
     * call reorders this same list. The other six list getters behave the same way.
     */
    public List<FeedAvatar> getE1AvatarList() {
        return e1Avatars;
    }

    public List<FeedAvatar> getE2AvatarList() {
        return e2Avatars;
    }

    public List<FeedAvatar> getS1AvatarList() {
        return s1Avatars;
    }

    public List<FeedAvatar> getS2AvatarList() {
        return s2Avatars;
    }

    public List<FeedAvatar> getS3AvatarList() {
        return s3Avatars;
    }

    public List<FeedAvatar> getS4AvatarList() {
        return s4Avatars;
    }

    public List<FeedAvatar> getS5AvatarList() {
        return s5Avatars;
    }

    /**
     * Clears the selections and the lists in place, so list references obtained earlier from the
     * getters now see empty lists. The selections become "" rather than "DEFAULT" until
     * refreshAvatars runs again.
     */
    public void reset() {
        e1Avatar = "";
        e2Avatar = "";
        s1Avatar = "";
        s2Avatar = "";
        s3Avatar = "";
        s4Avatar = "";
        s5Avatar = "";

        e1Avatars.clear();
        e2Avatars.clear();
        s1Avatars.clear();
        s2Avatars.clear();
        s3Avatars.clear();
        s4Avatars.clear();
        s5Avatars.clear();
    }
}
