package model;

/** A row of the sign-in methods list: its label and icon. */
public class SignInOption {

    public final String title;
    public final int iconResId;

    public SignInOption(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    @Override
    public String toString() {
        return title;
    }
}
