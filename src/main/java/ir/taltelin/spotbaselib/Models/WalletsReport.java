/*
 * Carries one wallet report entry: its id, title, the related travel and travel-time ids, a
 * date-time offset string and a price. Every field is set and read through plain accessors with no
 * checks, so the ids stay as strings and any unset field is null or 0.0.
 */
package ir.taltelin.spotbaselib.Models;

public class WalletsReport {

        private String id;
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        private String travelId;

        public String getTravelId() {
            return travelId;
        }

        public void setTravelId(String travelId) {
            this.travelId = travelId;
        }

        private String travelTimeId;

        public String getTravelTimeId() {
            return travelTimeId;
        }

        public void setTravelTimeId(String travelTimeId) {
            this.travelTimeId = travelTimeId;
        }

        private String dateTimeOffset;

        public String getDateTimeOffset() {
            return dateTimeOffset;
        }

        public void setDateTimeOffset(String dateTimeOffset) {
            this.dateTimeOffset = dateTimeOffset;
        }

        /**
         * Plain double, so decimal amounts may not be exact; for example, 0.1 + 0.2 sums to
         * 0.30000000000000004.
         */
        private double price;

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

    }
