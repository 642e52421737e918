package agent.mail.instantmessanger.icq;

public class SnacUserInfo extends SnacPacket {
    private String nickname;
    private String firstName;
    private String lastName;
    private String email;
    private boolean enabled;
    private int age;
    private int gender;
    private int birthYear;
    private String name;
    private IcqAccount owner;
    private String note;
    private IcqGroup group;
    private String status;
    private int birthMonth;
    private int birthDay;

    public SnacUserInfo(int subtype, String name, IcqAccount owner, String status, IcqGroup contact, String note) {
        super(8, subtype);
        this.name = name;
        this.owner = owner;
        this.note = note;
        this.group = contact;
        this.status = status;
    }

    public final String getName() {
        return name;
    }

    public final IcqAccount getOwner() {
        return owner;
    }

    public final String getNote() {
        return note;
    }

    public final void setDetails(String nickname, String firstName, String lastName, String email, boolean enabled) {
        this.nickname = nickname;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.enabled = enabled;
    }

    public final void setBirthdate(int age, int gender, int birthYear, int birthMonth, int birthDay) {
        this.age = age;
        this.gender = gender;
        this.birthYear = birthYear;
        this.birthMonth = birthMonth;
        this.birthDay = birthDay;
    }

    public final String getNickname() {
        return nickname;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final String getEmail() {
        return email;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getAge() {
        return age;
    }

    public final int getGender() {
        return gender;
    }

    public final IcqGroup getGroup() {
        return group;
    }

    public final String getStatus() {
        return status;
    }

    public final int getBirthYear() {
        return birthYear;
    }

    public final int getBirthMonth() {
        return birthMonth;
    }

    public final int getBirthDay() {
        return birthDay;
    }
}
