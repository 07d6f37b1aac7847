/*
 * A read-only holder of the user: the account name plus an extra object with the profile fields,
 * each reachable through a getter only.
 */
package cn.evnonex.keyu.beans;

/**
 * The user as the server sends it (users/me and update_profile).
 */
public class UserBean {
    private String name;
    private ExtraBean extra;

    public String getName() {
        return name;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    /**
     * Profile fields, all strings except the avatar, which comes both as an object holding a file
     * key and as a separate avatarurl string.
     */
    public static class ExtraBean {
        private String nickname;
        private AvatarBean avatar;
        private String avatarurl;
        private String sex;
        private String area;
        private String birthday;

        public String getNickname() {
            return nickname;
        }

        public AvatarBean getAvatar() {
            return avatar;
        }

        public String getAvatarurl() {
            return avatarurl;
        }

        public String getSex() {
            return sex;
        }

        public String getArea() {
            return area;
        }

        public String getBirthday() {
            return birthday;
        }

        public static class AvatarBean {
            private String file_key;

            public String getFile_key() {
                return file_key;
            }
        }
    }
}
