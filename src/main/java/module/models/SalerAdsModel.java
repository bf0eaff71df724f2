/*
 * Holds the reply that lists a seller's other ads: status and message report the outcome, and
 * result.ad_list gives each ad's id, title and image.
 */
package module.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The other ads of an ad's seller.
 */
public class SalerAdsModel {

    private boolean status;
    private String message;
    private ResultBean result;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        @SerializedName("ad_list")
        private List<AdListBean> adList;

        public List<AdListBean> getAdList() {
            return adList;
        }

        /**
         * AdListBean is nested inside ResultBean, so code outside this file names it
         * SalerAdsModel.ResultBean.AdListBean.
         */
        public static class AdListBean {
            private int id;
            private String title;
            private String image;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getImage() {
                return image;
            }
        }
    }
}
