package com.telrotec.attgmugi.activities;

import androidx.appcompat.app.AppCompatActivity;

public class DesarrolladoresActivity extends AppCompatActivity {
}
