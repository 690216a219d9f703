#!/bin/bash
# Gets the AARs and jars, unpacks their classes and links all resources with aapt.
set -e
t=target/aar
mkdir -p $t/r target/classes target/binding
# n:v stands for androidx.n:n:v
[ -f $t/lib/done ] || for a in com.google.android.material:material:1.3.0 androidx.appcompat:appcompat-resources:1.2.0 \
    appcompat:1.2.0 {activity,customview,interpolator,cardview,savedstate}:1.0.0 {coordinatorlayout,fragment}:1.1.0 \
    core:1.3.1 vectordrawable:1.1.0 androidx.lifecycle:lifecycle-{runtime,viewmodel}:2.1.0 androidx.test:monitor:1.7.2 \
    com.google.android.gms:play-services-{tasks:18.2.0,basement:18.4.0} collection:1.1.0:jar \
    androidx.lifecycle:lifecycle-common:2.1.0:jar androidx.arch.core:core-common:2.1.0:jar com.google.zxing:core:3.5.4:jar \
    org.jetbrains.kotlin:kotlin-stdlib:2.2.21:jar
do
    [[ ${a%%:*} = *.* ]] || a=androidx.${a%%:*}:$a
    mvn -q dependency:copy -Dartifact=$a$([[ $a = *:jar ]] || echo :aar) -DoutputDirectory=$t/lib || exit
done && touch $t/lib/done
for f in $t/lib/*.?ar; do
    x=${f%.aar}
    [ $x = $f ] || { unzip -qo $f -d $x; f=$x/classes.jar; }
    unzip -qo $f -d target/classes
    [ -d $x/res ] && s="$s -S $x/res" && p=$p:$(grep -o 'package="[^"]*' $x/AndroidManifest.xml | cut -c10-)
done
rm -f $t/lib/material-*/res/layout*/material_*{timepicker,clock,radial}*
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res $s -J $t/r -F target/res.apk --extra-packages ${p#:}
javac -d target/classes $(find $t/r -name R.java)
# The view binding that the Android build generates for the layout.
{
    echo 'package com.zalroria.sms_remote.databinding
import android.widget.*
import com.zalroria.sms_remote.R
class ActivityMainBinding(val root: android.view.View) {'
    tr '\n' ' ' < src/main/res/layout/activity_main.xml | grep -o '<[A-Za-z.]*[^<>]*@+id/[A-Za-z]*' |
        sed 's#<\([A-Za-z.]*\).*/\(.*\)#    val \2 = root.findViewById<\1>(R.id.\2)!!#'
    echo '    companion object {
        fun inflate(inflater: android.view.LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null))
    }
}'
} > target/binding/ActivityMainBinding.kt
