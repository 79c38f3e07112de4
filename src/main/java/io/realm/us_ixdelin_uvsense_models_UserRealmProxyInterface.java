/*
 * Declares a typed getter and setter pair for each stored user field, covering identity and login
 * details, skin and sunscreen settings, notification and onboarding flags, birth data and a list
 * of sensors. Code that reads or writes a user record through this contract goes via these methods
 * instead of touching fields directly.
 */
package io.realm;

import java.util.Date;

import us.ixdelin.uvsense.models.Sensor;

public interface us_ixdelin_uvsense_models_UserRealmProxyInterface {
    public String realmGet$_ID();
    public void realmSet$_ID(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    /**
     * Date fields are object references and so may hold null, unlike the primitive int, boolean
     * and long fields.
     */
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public String realmGet$password();
    public void realmSet$password(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    /**
     * SPF, sunscreen type, skin and gender values are plain ints, so this contract sets no range
     * on them; callers must agree on what each number means.
     */
    public int realmGet$sunScreenSPF();
    public void realmSet$sunScreenSPF(int value);
    public int realmGet$sunscreenType();
    public void realmSet$sunscreenType(int value);
    public int realmGet$skinType();
    public void realmSet$skinType(int value);
    public int realmGet$skinTone();
    public void realmSet$skinTone(int value);
    public int realmGet$skinConcern();
    public void realmSet$skinConcern(int value);
    public boolean realmGet$isOnboardingComplete();
    public void realmSet$isOnboardingComplete(boolean value);
    public boolean realmGet$isEnvironmentalNotificationEnabled();
    public void realmSet$isEnvironmentalNotificationEnabled(boolean value);
    public boolean realmGet$isRecurringNotificationEnabled();
    public void realmSet$isRecurringNotificationEnabled(boolean value);
    public boolean realmGet$isProfileImageSet();
    public void realmSet$isProfileImageSet(boolean value);
    public Date realmGet$dob();
    public void realmSet$dob(Date value);
    public int realmGet$gender();
    public void realmSet$gender(int value);
    /**
     * An int kept apart from the Date dob above; nothing here ties the two together.
     */
    public int realmGet$birthday();
    public void realmSet$birthday(int value);
    public boolean realmGet$promotionNotification();
    public void realmSet$promotionNotification(boolean value);
    /**
     * A primitive long, so unlike the Date fields it can never be null.
     */
    public long realmGet$lastAttributeAddAttemptTime();
    public void realmSet$lastAttributeAddAttemptTime(long value);
    /**
     * Sensors are typed as a RealmList rather than a plain List, which ties callers to the Realm
     * collection type.
     */
    public RealmList<Sensor> realmGet$sensors();
    public void realmSet$sensors(RealmList<Sensor> value);
}
