package stubserver;

import com.google.gson.Gson;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the school's server: the data it keeps, read from seed.json at start and changed by the calls.
 * Tests read these public lists to see what a call changed.
 */
public class State {
    public List<Teacher> teachers = new ArrayList<>();
    public List<User> users = new ArrayList<>();          // parents
    public List<Org> orgs = new ArrayList<>();
    public List<Lesson> lessons = new ArrayList<>();
    public List<ClassTime> classTimes = new ArrayList<>();
    public List<Room> rooms = new ArrayList<>();
    public List<Student> students = new ArrayList<>();
    public List<Status> feedbackStatus = new ArrayList<>();
    public List<Feedback> feedback = new ArrayList<>();
    public List<Leave> askLeave = new ArrayList<>();
    public List<HomeWork> homework = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public Version version;
    public Map<String, String> images = new LinkedHashMap<>();   // seed image file name -> colour
    public Map<String, String> verifyCodes = new HashMap<>();    // phone -> last code "sent"

    public static class User {
        public String id, phone, password, realName, photoUrl;
    }

    public static class Teacher extends User {
        public String contact;
        public int age;
        public boolean male;
    }

    public static class Org {
        public String id, name, avatorUrl;
    }

    public static class Lesson {
        public String id, name, imagePath, teacherId;
        public List<String> studentIdList = new ArrayList<>();
    }

    public static class Span {
        public String start, end;
    }

    public static class ClassTime {
        public String id, classId, content, classRoomId;
        public Span time;
        public List<String> studentIdList = new ArrayList<>();
    }

    public static class Room {
        public String id, name, address;
    }

    public static class Student {
        public String id, realName, ownerId;
    }

    public static class Status {
        public String classTimeId, studentId;
        public int status;   // 0 not signed in, 1 signed in, 2 feedback sent
    }

    public static class Media {
        public String type, path;

        public Media(String type, String path) {
            this.type = type;
            this.path = path;
        }
    }

    public static class Feedback {
        public String id, classTimeId, studentId, text, createTime;
        public float star;
        public List<Media> mediaFileList = new ArrayList<>();
    }

    public static class Leave {
        public String id, classId, studentId, studentName, createTime, reason;
        public int access;   // 0 pending, 1 approved, 2 refused
    }

    public static class HomeWork {
        public String id, classId, classTimeId, studentId, studentName, title, question, answer = "", reply = "";
        public List<Media> questionMediaFileList = new ArrayList<>();
        public List<Media> answerMediaFileList = new ArrayList<>();
        public boolean haveFinish, haveReply;
        public String createdTime, answerCreateTime, replyCreateTime;
    }

    public static class Group {
        public String id, name, classId, avatorUrl;
        public List<String> memberIds = new ArrayList<>();
    }

    public static class Message {
        public String receiverId, groupId, type, senderId, senderType, displayName, displayAvatorPath, text;
        public Media mediaFile;
        public String createTime;
    }

    public static class Version {
        public String version, intro, createDate;
    }

    /** Reads the seed text; "${base}" becomes the server's address, times "<day offset> HH:mm" become instants. */
    static State load(String seed, String base) {
        State s = new Gson().fromJson(seed.replace("${base}", base), State.class);
        for (ClassTime t : s.classTimes) {
            t.time.start = when(t.time.start);
            t.time.end = when(t.time.end);
            for (String id : t.studentIdList)
                if (s.status(t.id, id) == null) {
                    Status st = new Status();
                    st.classTimeId = t.id;
                    st.studentId = id;
                    s.feedbackStatus.add(st);
                }
        }
        for (Feedback f : s.feedback) f.createTime = when(f.createTime);
        for (Leave l : s.askLeave) {
            l.createTime = when(l.createTime);
            if (l.studentName == null) l.studentName = s.student(l.studentId).realName;
        }
        for (HomeWork h : s.homework) {
            h.createdTime = when(h.createdTime);
            h.answerCreateTime = when(h.answerCreateTime);
            h.replyCreateTime = when(h.replyCreateTime);
            if (h.studentName == null) h.studentName = s.student(h.studentId).realName;
        }
        if (s.version != null) s.version.createDate = when(s.version.createDate);
        return s;
    }

    static String when(String s) {
        if (s == null || !s.matches("-?\\d+ \\d{1,2}:\\d\\d")) return s;
        String[] p = s.split(" ");
        return LocalDate.now().plusDays(Integer.parseInt(p[0])).atTime(LocalTime.parse(p[1].length() == 4 ? "0" + p[1] : p[1]))
                .atZone(ZoneId.systemDefault()).toInstant().toString();
    }

    // look-ups by id (null when unknown)
    public User account(String idOrPhone) {
        for (User u : teachers) if (idOrPhone.equals(u.id) || idOrPhone.equals(u.phone)) return u;
        for (User u : users) if (idOrPhone.equals(u.id) || idOrPhone.equals(u.phone)) return u;
        return null;
    }

    public Lesson lesson(String id) {
        for (Lesson l : lessons) if (l.id.equals(id)) return l;
        return null;
    }

    public ClassTime classTime(String id) {
        for (ClassTime t : classTimes) if (t.id.equals(id)) return t;
        return null;
    }

    public Student student(String id) {
        for (Student st : students) if (st.id.equals(id)) return st;
        return null;
    }

    public Status status(String classTimeId, String studentId) {
        for (Status st : feedbackStatus)
            if (st.classTimeId.equals(classTimeId) && st.studentId.equals(studentId)) return st;
        return null;
    }

    public Group group(String id) {
        for (Group g : groups) if (g.id.equals(id)) return g;
        return null;
    }
}
