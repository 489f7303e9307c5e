(ns snowplow.clojure-collector.servlet
  "Functions behind the servlet class snowplow.clojure_collector.servlet."
  (:require [ring.util.servlet :refer [defservice]]
            [snowplow.clojure-collector.beanstalk :as beanstalk]))

;; -service: serves every request through the beanstalk app.
(defservice beanstalk/app)
