/*
 * Turns the values of each server request into a new org.json JSONObject, one method per request.
 * The class keeps no state, so one instance can build any number of bodies in any order. Each
 * method puts its keys in a fixed order inside one try block and only prints a JSONException, so a
 * failure part-way still returns the object with the keys put before it. Most values go in
 * unchanged; the few the code derives are the card fields read from a Stripe Token, the receiver
 * id array built from participants, and the frequency text taken from a GroupType.
 */
package com.dorretra.utils;

import com.dorretra.beans.GroupType;
import com.dorretra.beans.ParticipantBean;
import com.dorretra.beans.UserBean;
import com.stripe.android.model.Token;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Builds the JSON body of each server request. The keys are the ones the server reads. A null
 * value leaves its key out of the body, which the server takes as "not given".
 */
public class CustomJsonParams {

    /**
     * Sent as the device type with sign-in and sign-up.
     */
    private static final String DEVICE_TYPE = "android";

    /**
     * A one-key body; with a null page the key is removed and the caller gets an empty object, {}.
     */
    public JSONObject getWebContent(String page) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
        } catch (JSONException e) {
            // The exception is printed and not rethrown, so the caller cannot tell a partial body
            // from a whole one.
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Sign-in and sign-up share Service/SignupLogin; "action" tells them apart.
     */
    public JSONObject getSignIn(String email, String password, String deviceToken) {
        JSONObject params = new JSONObject();
        try {
            // Both bodies carry "action" first, "signin" here and "signup" in getSignUp, and both
            // end with the same device_token and device_type pair.
            params.put("action", "signin");
            params.put("email", email);
            params.put("password", password);
            params.put("device_token", deviceToken);
            // DEVICE_TYPE is the only constant value here; every other value comes from the
            // arguments.
            params.put("device_type", DEVICE_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * userBean must be non-null: its getters are called before the try block can catch anything,
     * and a NullPointerException is not a JSONException, so it reaches the caller.
     */
    public JSONObject getSignUp(UserBean userBean, String deviceToken, String emailPermission, String referralCode) {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "signup");
            params.put("type", userBean.getType());
            params.put("first_name", userBean.getFirst_name());
            params.put("last_name", userBean.getLast_name());
            params.put("email", userBean.getEmail());
            params.put("password", userBean.getPassword());
            // phoneNo and postalCode are camel-case unlike most keys; getUpdateProfile uses the
            // same spellings, so the two bodies must change together.
            params.put("phoneNo", userBean.getPhoneNo());
            params.put("gender", userBean.getGender());
            params.put("dob", userBean.getDob());
            params.put("address", userBean.getAddress());
            params.put("city", userBean.getCity());
            params.put("street", userBean.getStreet());
            params.put("postalCode", userBean.getPostalCode());
            // The e-mail consent flag goes under "reade_email", the same key getUpdateProfile uses
            // for it.
            params.put("reade_email", emailPermission);
            params.put("referral_code", referralCode);
            params.put("device_token", deviceToken);
            params.put("device_type", DEVICE_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Only the address is sent; there is no user_id because no one is signed in yet.
     */
    public JSONObject getForgotPass(String email) {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Both passwords go in as the plain strings passed; nothing here compares or checks them.
     */
    public JSONObject getChangePassword(String userId, String oldPassword, String newPassword) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("old_password", oldPassword);
            params.put("new_password", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public JSONObject getUserIdParam(String userId) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * actionFlag is passed through as given under action_flag.
     */
    public JSONObject getPaymentWebContent(String userId, String actionFlag) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("action_flag", actionFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Fifteen String parameters in a fixed order: swapping two neighbours, say address and
     * postalCode, still compiles but sends each value under the other's key, so callers must match
     * this order exactly.
     */
    public JSONObject getUpdateProfile(String type, String userId, String firstName, String lastName, String address,
                                       String postalCode, String street, String city, String phone, String dob,
                                       String gender, String aboutMe, String emailPermission, String email,
                                       String motivatorPermission) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("user_id", userId);
            params.put("first_name", firstName);
            params.put("last_name", lastName);
            params.put("address", address);
            params.put("postalCode", postalCode);
            params.put("street", street);
            params.put("city", city);
            params.put("phoneNo", phone);
            params.put("dob", dob);
            params.put("gender", gender);
            params.put("about_me", aboutMe);
            params.put("reade_email", emailPermission);
            params.put("email", email);
            // The motivator choice goes under is_motivator; like every String here, a null leaves
            // the key out instead of sending false.
            params.put("is_motivator", motivatorPermission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * profileImage is the picture as Base64 text.
     */
    public JSONObject getUpdateProfilePic(String userId, String profileImage) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            // The whole Base64 text is one JSON string, so the body grows with the picture, about
            // four characters for every three bytes.
            params.put("profile_pic", profileImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public JSONObject getEmailVerify(String userId, String email) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * classType may be null, which asks for every category.
     */
    public JSONObject getClassSchedule(String startDate, String endDate, String classType, String city, boolean isPrivate) {
        JSONObject params = new JSONObject();
        try {
            params.put("start_date", startDate);
            params.put("end_date", endDate);
            // A null city is dropped like a null classType, so a body can hold only the dates and
            // is_private.
            params.put("class_type", classType);
            params.put("class_city", city);
            // put(String, boolean) stores a JSON true or false, so is_private is always in the
            // body, even when the other keys are null.
            params.put("is_private", isPrivate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * bookingDate may be "", which asks for the class's next date.
     */
    public JSONObject getClassDetail(String classId, String bookingDate) {
        JSONObject params = new JSONObject();
        try {
            params.put("class_id", classId);
            // An empty string is a value, not null, so the body keeps "booking_date":"" rather
            // than dropping the key.
            params.put("booking_date", bookingDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * classUserId and userId are both Strings sent as class_user_id and user_id, so swapped
     * arguments compile but send each id under the other's key.
     */
    public JSONObject getBookClass(String classUserId, String userId, String classId, String bookingDate) {
        JSONObject params = new JSONObject();
        try {
            params.put("class_user_id", classUserId);
            params.put("user_id", userId);
            params.put("class_id", classId);
            params.put("booking_date", bookingDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * A null classId adds a class; otherwise that class is edited.
     */
    public JSONObject getAddClass(String userId, String classId, String className, String classType, String cost,
                                  String address, String date, String startTime, String endTime, String description,
                                  String participants, String groupType, String city, String endDate,
                                  String frequency, String location) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("class_id", classId);
            params.put("class_name", className);
            params.put("class_type", classType);
            params.put("class_cost", cost);
            params.put("class_address", address);
            params.put("class_date", date);
            params.put("class_time_start", startTime);
            params.put("class_time_end", endTime);
            // Key spellings here, class_discription included, are what is sent and must be kept as
            // written.
            params.put("class_discription", description);
            params.put("class_participant", participants);
            params.put("group_type", groupType);
            params.put("class_city", city);
            params.put("class_end_date", endDate);
            // The repeat setting goes under reoccur_value here, while makePayment sends its own
            // frequency under "frequency".
            params.put("reoccur_value", frequency);
            params.put("class_location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * delClass needs both ids; neither is checked here, so a null one just drops its key.
     */
    public JSONObject delClass(String userId, String classId) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("class_id", classId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * date is "yyyy-MM-dd", or null for no date filter.
     */
    public JSONObject getHistoryList(String userId, String date) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            // A null date drops the key, so the body is only {"user_id": ...}.
            params.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Like getHistoryList, plus user_type; a null date again drops the date key.
     */
    public JSONObject getPaymentHistory(String userId, String userType, String date) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("user_type", userType);
            params.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Cancels one date of the motivator's class for every participant booked on it.
     */
    public JSONObject delClassMotivator(String userId, String bookingDate, String classId, String reason) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            // The chosen date goes under class_date, while getBookClass and makePayment send their
            // date as booking_date.
            params.put("class_date", bookingDate);
            params.put("class_id", classId);
            params.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The body is the same as delClassPart's, user_id and class_booking_id; only where the caller
     * sends it tells the two requests apart.
     */
    public JSONObject getCancellationMsg(String userId, String classBookingId) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("class_booking_id", classBookingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public JSONObject delClassPart(String userId, String classBookingId) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("class_booking_id", classBookingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The card is named by its server id as a string, not by the Stripe token used to add it.
     */
    public JSONObject delCard(String userId, String cardId) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("card_id", cardId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Same two-key shape as delCard, with certificate_id instead of card_id.
     */
    public JSONObject delCertificate(String userId, String certificateId) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("certificate_id", certificateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The card goes to the server as its token; the last digits and brand are sent for the list.
     */
    public JSONObject getCardToServer(String userId, Token token, String holderName, String zip) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            // token must be non-null; getId on null throws a NullPointerException, which the
            // JSONException catch does not take, so it reaches the caller.
            params.put("stripe_token", token.getId());
            // Without a card on the token only last_digits and brand are left out; stripe_token,
            // holder_name and zip are still sent.
            if (token.getCard() != null) {
                params.put("last_digits", token.getCard().getLast4());
                params.put("brand", token.getCard().getBrand());
            }
            params.put("holder_name", holderName);
            params.put("zip", zip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The coupon is sent with the class it is for; nothing here checks the code.
     */
    public JSONObject applyCoupon(String userId, String couponCode, String classId) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("coupon_code", couponCode);
            params.put("class_id", classId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * discountPrice, payToken, couponCode and holderName may be null. A null frequency (a one-time
     * class) books the one date, as "once" does; "all" books every remaining date.
     */
    public JSONObject makePayment(String userId, String amount, String discountPrice, String classId,
                                  String merchantId, String payToken, String couponCode, String holderName,
                                  GroupType frequency, String totalClass, String bookingDate, String fullName) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("amount", amount);
            // Each nullable argument drops its key when null: with no coupon, for example, the
            // body has amount but neither discount_price nor coupon_code.
            params.put("discount_price", discountPrice);
            params.put("class_id", classId);
            params.put("merchant_id", merchantId);
            params.put("pay_token", payToken);
            params.put("coupon_code", couponCode);
            params.put("card_holder_name", holderName);
            // A null frequency becomes the text "once"; otherwise GroupType.getId() supplies the
            // value, such as "all".
            params.put("frequency", frequency == null ? "once" : frequency.getId());
            // num_classes is the caller's text as given; nothing here checks it against frequency.
            params.put("num_classes", totalClass);
            params.put("booking_date", bookingDate);
            params.put("full_name", fullName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Used for both the chat history and marking it read.
     */
    public JSONObject getChatDetail(String userId, String groupId) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            // The group id goes under message_group_id; the same two keys serve both uses named
            // above.
            params.put("message_group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * message comes before receiverId here, but after motivatorId in sendMotiMessage, though both
     * bodies carry the same three keys.
     */
    public JSONObject sendPMessage(String userId, String message, String receiverId) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("message_text", message);
            params.put("receiver_user_id", receiverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * One message to each of the chosen participants.
     */
    public JSONObject sendMessage(String userId, String message, ArrayList<ParticipantBean> participants) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("message_text", message);
            // The array is put after the loop, so receiver_user_ids is always present: [] when
            // participants is null or empty, and otherwise one id per participant in list order,
            // repeats kept.
            JSONArray receivers = new JSONArray();
            if (participants != null) {
                for (ParticipantBean participant : participants) {
                    // Each participant must be non-null: calling getBooking_user_id on a null
                    // entry throws a NullPointerException, which is not caught here.
                    receivers.put(participant.getBooking_user_id());
                }
            }
            params.put("receiver_user_ids", receivers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Sends the same three keys as sendPMessage, with the motivator as the receiver.
     */
    public JSONObject sendMotiMessage(String userId, String motivatorId, String message) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("receiver_user_id", motivatorId);
            params.put("message_text", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The only body here with neither user_id nor device_token; each field is sent as typed under
     * its key.
     */
    public JSONObject getContactUs(String name, String email, String mobile, String message) {
        JSONObject params = new JSONObject();
        try {
            params.put("full_name", name);
            params.put("email", email);
            params.put("mobile_no", mobile);
            params.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
